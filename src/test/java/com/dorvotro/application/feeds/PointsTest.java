/*
 * Exercises the coupon and prop list, the score page with its daily sign-in and exchanges, and the
 * score history, all as Robolectric activities signed in as one user. Tests build an activity,
 * call TestBackend.settle so pending replies reach the views, then act on views and check toasts
 * and texts. Through TestBackend.call with the saved token they also check what the backend now
 * holds. Two tests switch to other data files to reach a second page and make that page's first
 * request fail.
 */
package com.dorvotro.application.feeds;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.model.ProBean;
import com.dorvotro.application.ui.UserCounponActivity;
import com.dorvotro.application.ui.UserScoreActivity;
import com.dorvotro.application.ui.UserScoreDetailActivity;
import com.dorvotro.application.widgets.tab.TabFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UserCounponActivity (coupons and props), UserScoreActivity (score, daily sign-in, exchange) and its history. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /**
     * Token from the sign-in in setUp, used to query score and coupons directly after UI actions,
     * so checks cover the backend and not just the views.
     */
    private String token;

    @Before
    public void setUp() {
        TestBackend.reset("/issue8-data.json");
        token = TestBackend.signIn("13800000001", "123456");
    }

    /**
     * Casts to TextView, so the id must belong to a TextView or this throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the shown view whose text is exactly that (a button drawn in code). */
    private static boolean tapText(View v, String text) {
        // Depth-first search over the view tree. A TextView matches only if its text is equal and
        // it has a click listener, so plain labels with the same words are passed over. The first
        // match is clicked and the search stops.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
            v.performClick();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // Callers assert on this result, so a confirm button that never appears fails the test
        // instead of being silently skipped.
        return false;
    }

    @Test
    public void couponsAndPropsEachInTheirTab() {
        UserCounponActivity a = Robolectric.buildActivity(UserCounponActivity.class).setup().get();
        TestBackend.settle();
        View tabs = a.findViewById(R.id.mFragmentContainerLayout);
        // It opens on the props, its second tab (the bar's first child is its back icon).
        assertEquals(Arrays.asList("打赏道具", "2024-12-31", "使用说明", "小喇叭", "2024-06-30", "使用说明"), Feeds.rows(tabs));

        ((TabFlowLayout) a.findViewById(R.id.tabFlow)).getTab(0).performClick();
        TestBackend.settle();
        // After the switch the coupon list is child 1 of the container; the props list stays child
        // 0, as the selection-mode test relies on.
        View coupons = ((ViewGroup) tabs).getChildAt(1);
        // Each coupon reads amount, condition, name and expiry, in that order.
        assertEquals(Arrays.asList("5", "无门槛", "新人券", "2024-03-31", "20", "满200可用", "满200减20优惠券", "2024-12-31"),
                Feeds.rows(coupons));
    }

    @Test
    public void aPropPickedInSelectionModeIsHandedBack() {
        // key_type 1 opens the page in selection mode, where tapping a prop ends the activity and
        // returns it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCounponActivity.class).putExtra("key_type", 1);
        UserCounponActivity a = Robolectric.buildActivity(UserCounponActivity.class, intent).setup().get();
        TestBackend.settle();
        Feeds.row(((ViewGroup) a.findViewById(R.id.mFragmentContainerLayout)).getChildAt(0), 0).performClick();
        // The pick both finishes the page and puts the chosen ProBean under key_bean in the result
        // intent.
        assertTrue(a.isFinishing());
        assertEquals("打赏道具", ((ProBean) shadowOf(a).getResultIntent().getSerializableExtra("key_bean")).getPropName());
    }

    @Test
    public void aFailedPropPageIsAskedForAgain() {
        // A different data file, with more props than one page: the first page shows 10.
        TestBackend.reset("/props-data.json");
        TestBackend.signIn("13800000001", "123456");
        UserCounponActivity a = Robolectric.buildActivity(UserCounponActivity.class).setup().get();
        TestBackend.settle();
        View props = ((ViewGroup) a.findViewById(R.id.mFragmentContainerLayout)).getChildAt(0);
        RecyclerView rv = Feeds.list(props);
        assertEquals(10, rv.getAdapter().getItemCount());
        // The scroll to the end while offline asks for page two and fails. Once online, scrolling
        // up and down again must request that page again, giving 10 + 1 = 11 items.
        TestBackend.offline();
        Feeds.scrollToEnd(props);
        TestBackend.online();
        // Moving away from the end first, so the next scrollToEnd moves the list again.
        rv.scrollBy(0, -1000);
        Feeds.scrollToEnd(props);
        assertEquals(11, rv.getAdapter().getItemCount());
    }

    @Test
    public void signsInOnceADay() {
        UserScoreActivity a = Robolectric.buildActivity(UserScoreActivity.class).setup().get();
        TestBackend.settle();
        View header = Feeds.row(a.getWindow().getDecorView(), 0);
        // This data starts the user at 60 points, with the button still offering sign-in.
        assertEquals("60", text(header, R.id.tvScore));
        assertEquals("签到", text(header, R.id.tvSign));

        header.findViewById(R.id.tvSign).performClick();
        TestBackend.settle();
        // Sign-in adds 5 points, so 60 becomes 65, and the button text changes to the signed
        // state.
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("65", text(header, R.id.tvScore));
        assertEquals("已签到", text(header, R.id.tvSign));

        // A second tap the same day sends nothing and changes nothing.
        ShadowToast.reset();
        header.findViewById(R.id.tvSign).performClick();
        TestBackend.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("65", text(header, R.id.tvScore));
        // The backend still holds 65, so no second sign-in was recorded.
        assertEquals(65, TestBackend.call("mine/level", token).getAsJsonObject("data").get("score").getAsInt());
    }

    @Test
    public void exchangesPointsForACouponAndRefusesWhenShortOrNotAMember() {
        UserScoreActivity a = Robolectric.buildActivity(UserScoreActivity.class).setup().get();
        TestBackend.settle();
        View root = a.getWindow().getDecorView();
        // Row 1 is the first exchangeable coupon: name, validity, expiry and its 50-point price;
        // subList keeps only those four texts.
        assertEquals(Arrays.asList("满100减10优惠券", "30天", "2024-12-31", "50"),
                TestBackend.visibleText(Feeds.row(root, 1)).subList(0, 4));

        Feeds.row(root, 1).findViewById(R.id.tvBuy).performClick();
        // The exchange waits for confirmation; nothing is sent until the confirm text is tapped.
        assertTrue(tapText(root, "确定"));
        TestBackend.settle();
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // 60 - 50 leaves 10 points, and the backend now lists 3 coupons for this user.
        assertEquals("10", text(Feeds.row(root, 0), R.id.tvScore));
        assertEquals(3, TestBackend.call("mine/coupon", token).getAsJsonArray("data").size());

        // 10 points left: the 80-point coupon is refused on the spot.
        Feeds.row(root, 2).findViewById(R.id.tvBuy).performClick();
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        // Enough points, but the coupon is for members only.
        assertEquals("VIP专属", text(Feeds.row(root, 3), R.id.tvVip));
        Feeds.row(root, 3).findViewById(R.id.tvBuy).performClick();
        assertEquals("非会员不能兑换", ShadowToast.getTextOfLatestToast());
        // No settle precedes the two refusal toasts, and the count staying 3 shows neither refusal
        // added a coupon.
        assertEquals(3, TestBackend.call("mine/coupon", token).getAsJsonArray("data").size());

        // A member exchanges it.
        String member = TestBackend.signIn("13800000004", "222222");
        a = Robolectric.buildActivity(UserScoreActivity.class).setup().get();
        TestBackend.settle();
        root = a.getWindow().getDecorView();
        Feeds.row(root, 3).findViewById(R.id.tvBuy).performClick();
        assertTrue(tapText(root, "确定"));
        TestBackend.settle();
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // Counted with the member's own token: this account has exactly the one coupon just
        // bought.
        assertEquals(1, TestBackend.call("mine/coupon", member).getAsJsonArray("data").size());
    }

    @Test
    public void scoreHistoryIsGroupedByDay() {
        UserScoreActivity score = Robolectric.buildActivity(UserScoreActivity.class).setup().get();
        TestBackend.settle();
        Feeds.row(score.getWindow().getDecorView(), 0).findViewById(R.id.tvScoreDetail).performClick();
        // The history page is the activity started by tapping tvScoreDetail in the header row.
        UserScoreDetailActivity a = TestBackend.next(score, UserScoreDetailActivity.class);
        // Entries sit under a date row, newest day first, each showing reason, time and signed
        // points.
        assertEquals(Arrays.asList("2024-05-05", "兑换新人券", "2024-05-05 09:00:00", "-20", "每日签到", "2024-05-05 08:00:00", "+5",
                "2024-05-01", "发布内容", "2024-05-01 08:00:00", "+10"), Feeds.rows(a.getWindow().getDecorView()));
    }

    @Test
    public void aFailedHistoryLoadMoreIsAskedForAgain() {
        TestBackend.reset("/pages-data.json");
        TestBackend.signIn("13800000001", "123456");
        UserScoreDetailActivity a = Robolectric.buildActivity(UserScoreDetailActivity.class).setup().get();
        TestBackend.settle();
        View root = a.getWindow().getDecorView();
        // Ten days of one entry each: a date row and an entry row per day.
        assertEquals(20, Feeds.list(root).getAdapter().getItemCount());
        TestBackend.offline();
        Feeds.scrollToEnd(root);
        TestBackend.online();
        Feeds.list(root).scrollBy(0, -1000);
        Feeds.scrollToEnd(root);
        // Ten days at two rows each make 20 after the first page; the retried page adds one more
        // day, its date row and entry row, for 22.
        assertEquals("the eleventh day follows, after a failed try", 22, Feeds.list(root).getAdapter().getItemCount());
    }
}
