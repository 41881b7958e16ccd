/*
 * Checks the wish page's two tabs and the gift page's received and sent tabs, including a date
 * filter and recreation. Both activities keep their tab fragments' views as children of one
 * container. shownList picks the visible child, so after a TabFlowLayout tab is clicked and
 * TestBackend.settle lets data load, each assertion reads only the current tab. collect gathers
 * the date dialog's NumberPicker wheels so the filter can be set without knowing the dialog's
 * layout.
 */
package com.dorvotro.application.feeds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.ServiceDetailActivity;
import com.dorvotro.application.ui.UserGiftActivity;
import com.dorvotro.application.ui.UserWishActivity;
import com.dorvotro.application.widgets.tab.TabFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UserWishActivity and UserGiftActivity: one's own and supported wishes, gifts received and sent by day. */
@RunWith(RobolectricTestRunner.class)
public class WishGiftTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue8-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    private static View content(Activity a) {
        // The container whose children are the tab fragments' views.
        return a.findViewById(R.id.mFragmentContainerLayout);
    }

    /** The list of the tab fragment that is showing. */
    private static View shownList(Activity a) {
        // Returns the first VISIBLE child; hidden tabs stay in the container, so a child's index
        // alone can't tell which tab is shown.
        android.view.ViewGroup c = (android.view.ViewGroup) content(a);
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i).getVisibility() == View.VISIBLE) {
                return c.getChildAt(i);
            }
        }
        // Fails the test outright when every child is hidden.
        throw new AssertionError("no tab shown");
    }

    @Test
    public void wishesShowOwnWithProgressThenSupportedOnes() {
        UserWishActivity a = Robolectric.buildActivity(UserWishActivity.class).setup().get();
        TestBackend.settle();
        List<String> rows = Feeds.rows(shownList(a));
        // 想要一本留学指南 has 30 of 60 raised; the finished 想要香皂礼盒 shows no progress.
        assertEquals(Arrays.asList("想要一本留学指南", "准备出国。", "50.0%", "想要香皂礼盒", "送给妈妈。"), rows);
        // The bar holds the same ratio as the text, as a whole number.
        assertEquals(50, ((ProgressBar) Feeds.row(shownList(a), 0).findViewById(R.id.firstBar)).getProgress());

        ((TabFlowLayout) a.findViewById(R.id.tabFlow)).getTab(1).performClick();
        TestBackend.settle();
        rows = Feeds.rows(shownList(a));
        // containsAll rather than equality, so only the supported wishes' titles and percentages
        // are checked.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("想要一套木工工具", "33.33%", "想要一个旅行箱", "22.73%")));

        Feeds.row(shownList(a), 1).performClick();
        // Row 1 of this tab opens ServiceDetailActivity for the wish with id 8; a 0 would mean no
        // key_id was passed.
        assertEquals(8, TestBackend.next(a, ServiceDetailActivity.class).getIntent().getIntExtra("key_id", 0));
    }

    @Test
    public void supportedWishesThatAreGoneLeaveTheTab() {
        UserWishActivity a = Robolectric.buildActivity(UserWishActivity.class).setup().get();
        TestBackend.settle();
        TabFlowLayout tabs = a.findViewById(R.id.tabFlow);
        tabs.getTab(1).performClick();
        TestBackend.settle();
        // their owners delete the two wishes this user supported
        String li = TestBackend.call("mine/login", null, "name", "13800000002", "password", "654321").get("data").getAsString();
        String wang = TestBackend.call("mine/login", null, "name", "13800000003", "password", "111111").get("data").getAsString();
        TestBackend.call("content/deletecontent", li, "contentId", "5");
        TestBackend.call("content/deletecontent", wang, "contentId", "8");
        // Leaving the tab and coming back makes it load again, and the list must then be empty
        // rather than keep the deleted wishes.
        tabs.getTab(0).performClick();
        tabs.getTab(1).performClick();
        TestBackend.settle();
        assertEquals(Collections.emptyList(), Feeds.rows(shownList(a)));
    }

    @Test
    public void recreatedOnTheSentTabShowsOnlyTheFirstTab() {
        ActivityController<UserGiftActivity> page = Robolectric.buildActivity(UserGiftActivity.class).setup();
        TestBackend.settle();
        ((TabFlowLayout) page.get().findViewById(R.id.tabFlow)).getTab(1).performClick();
        TestBackend.settle();
        // recreate destroys and rebuilds the activity after the sent tab was chosen.
        page.recreate();
        TestBackend.settle();
        android.view.ViewGroup c = (android.view.ViewGroup) content(page.get());
        int shown = 0;
        // Counts visible children; after recreation exactly one tab view may show, with no second
        // one overlapping it.
        for (int i = 0; i < c.getChildCount(); i++) {
            shown += c.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        // The first row is the received tab's newest date, as in the gift test below, so the first
        // tab is the one shown.
        assertEquals("2024-05-03", Feeds.rows(shownList(page.get())).get(0));
    }

    @Test
    public void giftsByDayReceivedFilteredByDateAndSent() {
        UserGiftActivity a = Robolectric.buildActivity(UserGiftActivity.class).setup().get();
        TestBackend.settle();
        // Received gifts grouped by day: a date row, then name and price for each gift.
        assertEquals(Arrays.asList("2024-05-03", "口红", "￥199.0", "香皂礼盒", "￥88.0", "2024-04-30", "鲜花", "￥99.0"),
                Feeds.rows(shownList(a)));

        // 筛选 picks one day in the date picker.
        a.findViewById(R.id.toolbar_right_title).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new java.util.ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // Wheels are set in the order collect finds them (year, month, day), and the month takes
        // its calendar number.
        wheels.get(0).setValue(2024);
        wheels.get(1).setValue(4);
        wheels.get(2).setValue(30);
        // The positive button applies the filter, and settle lets the filtered list load, leaving
        // only the chosen day.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
        assertEquals(Arrays.asList("2024-04-30", "鲜花", "￥99.0"), Feeds.rows(shownList(a)));

        ((TabFlowLayout) a.findViewById(R.id.tabFlow)).getTab(1).performClick();
        TestBackend.settle();
        assertEquals(Arrays.asList("2024-05-02", "留学指南", "￥60.0", "2024-04-20", "茶叶", "￥168.0"),
                Feeds.rows(shownList(a)));
        a.findViewById(R.id.toolbar_right_title).performClick();
        picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Cleared because the new dialog has its own wheels; otherwise the old ones would be set.
        wheels.clear();
        collect(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(2024);
        wheels.get(1).setValue(4);
        wheels.get(2).setValue(20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
        assertEquals(Arrays.asList("2024-04-20", "茶叶", "￥168.0"), Feeds.rows(shownList(a)));
    }

    /**
     * Depth-first, adding NumberPickers in tree order and not searching inside them, so a picker's
     * own children are never added.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
