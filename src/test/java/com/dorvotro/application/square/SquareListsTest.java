/*
 * Tests the square's three "more" screens (hot, KOL and reward). Each takes its tabs from the
 * fixture's labels and shows one paged list per tab. open() builds a screen the way a row's "more"
 * link launches it, tabs() reads the tab titles, and tab() selects a tab and returns the list of
 * the page now shown. The hot screen's first tab is also used to check paging when the network
 * fails: a failed load-more or pull-to-refresh keeps the rows already loaded, and the next
 * load-more continues after them.
 */
package com.dorvotro.application.square;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.SquareHotActivity;
import com.dorvotro.application.ui.SquareKolActivity;
import com.dorvotro.application.ui.SquareRewardActivity;
import com.dorvotro.application.widgets.pull.PullRecycler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The square's "more" screens: tabs from the labels, and each tab's paged list. */
@RunWith(RobolectricTestRunner.class)
public class SquareListsTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue7-data.json");
    }

    /** Opens the screen as a row's "more" link does (key_id: the square tab's label). */
    private static <T extends AppCompatActivity> T open(Class<T> screen) {
        // key_id 0 is the first tab of the square, the one that opens its "more" screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("key_id", 0);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestBackend.settle();
        return activity;
    }

    private static List<String> tabs(AppCompatActivity screen) {
        TabLayout tabs = screen.findViewById(R.id.tlTag);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** The list of the tab shown now, after choosing the tab at that position. */
    private static RecyclerView tab(AppCompatActivity screen, int position) {
        ((TabLayout) screen.findViewById(R.id.tlTag)).getTabAt(position).select();
        TestBackend.settle();
        // Checks that selecting the tab moved the pager, before the page is looked for.
        assertEquals(position, ((ViewPager) screen.findViewById(R.id.vpContent)).getCurrentItem());
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The page shown is the fragment with the visible hint and a created view; pages not
            // yet built have no view.
            if (f.getUserVisibleHint() && f.getView() != null) {
                return Screens.list(f.getView());
            }
        }
        throw new AssertionError("no tab " + position);
    }

    @Test
    public void hotKolAndRewardTabsShowTheirLabelsPagedLists() {
        List<String> labels = Arrays.asList("推荐", "装修", "留学", "旅行");

        SquareHotActivity hot = open(SquareHotActivity.class);
        assertEquals(labels, tabs(hot));
        RecyclerView all = tab(hot, 0);
        // The first page brings 10 rows.
        assertEquals(10, all.getAdapter().getItemCount());
        TestBackend.offline();
        // With the backend offline, load-more fails and the list keeps its 10 rows.
        Screens.scrollToEnd(all);
        TestBackend.online();
        assertEquals(10, all.getAdapter().getItemCount());
        // Scrolling back up and then to the end again is needed to set off another load-more.
        all.scrollBy(0, -1000);
        Screens.scrollToEnd(all);
        // 11 = the 10 rows of page one plus the single row of page two.
        assertEquals("the second page follows the first, after a failed try", 11, all.getAdapter().getItemCount());
        // a failed pull-to-refresh keeps both pages, and the next load-more follows them
        TestBackend.offline();
        ((PullRecycler) all.getParent().getParent()).setRefreshing();
        TestBackend.settle();
        TestBackend.online();
        all.scrollBy(0, -1000);
        Screens.scrollToEnd(all);
        // Still 11: had load-more asked for page two again after the failed refresh, the same row
        // would have been added twice.
        assertEquals(11, all.getAdapter().getItemCount());
        List<String> decoration = Screens.column(tab(hot, 1), R.id.tvTitle);
        // The 装修 tab at position 1 shows only that label's 9 posts.
        assertEquals(9, decoration.size());
        assertTrue(decoration.containsAll(Arrays.asList("上门测量板材用量", "板材切割加工", "木工作品7")));

        SquareKolActivity kol = open(SquareKolActivity.class);
        assertEquals(labels, tabs(kol));
        // Tab 3 is 旅行, whose KOLs are 王五 and 赵六; the 推荐 tab at position 0 lists 3.
        assertEquals(Arrays.asList("王五", "赵六"), Screens.column(tab(kol, 3), R.id.tvUserName));
        assertEquals(3, tab(kol, 0).getAdapter().getItemCount());

        SquareRewardActivity reward = open(SquareRewardActivity.class);
        assertEquals(labels, tabs(reward));
        assertEquals(Arrays.asList("求泰国旅行路线", "求推荐东京的语言学校"), Screens.column(tab(reward, 0), R.id.tvTitle));
        // Tab 2 is 留学, which keeps only one of the two rewards.
        assertEquals(Arrays.asList("求推荐东京的语言学校"), Screens.column(tab(reward, 2), R.id.tvTitle));
    }
}
