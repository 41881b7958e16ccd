/*
 * Drives the news ranking and history screens under Robolectric. Each test hosts a fragment
 * through Feeds.host and reads its rows back as visible text. For the rankings, a row is clicked
 * and the activity it started is taken with TestBackend.next, then that page's toolbar title and
 * rows are checked.
 */
package com.dorvotro.application.feeds;

import android.view.View;
import android.widget.GridView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.NewsHistoryFragment;
import com.dorvotro.application.fragment.NewsRankFragment;
import com.dorvotro.application.ui.RankDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** NewsRankFragment with RankDetailActivity, and NewsHistoryFragment. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        // Runs before each test with the data file whose contents every assertion below expects.
        TestBackend.reset("/issue8-data.json");
    }

    private static String title(RankDetailActivity a) {
        // Takes the first visible text under the toolbar title; get(0) throws if the title shows
        // none.
        return TestBackend.visibleText(a.findViewById(R.id.toolbar_title)).get(0);
    }

    @Test
    public void rankingsOpenTheirDetailTagsInPairsAndPeopleOnePerRow() {
        NewsRankFragment ranks = Feeds.host(new NewsRankFragment());
        assertEquals(Arrays.asList("热门标签", "人气达人"), Feeds.rows(ranks.getView()));

        Feeds.row(ranks.getView(), 0).performClick();
        RankDetailActivity tags = TestBackend.next(ranks.getActivity(), RankDetailActivity.class);
        assertEquals("标签排行", title(tags));
        // A header, then the three tags two to a row.
        View root = tags.getWindow().getDecorView();
        // One header plus the three tags packed two per row (two rows) gives 3; a fourth tag would
        // still give 3, a fifth would give 4.
        assertEquals(3, Feeds.list(root).getAdapter().getItemCount());
        // Row 0 is the header, so tag rows start at index 1, each listing rank then name for both
        // of its tags.
        assertEquals(Arrays.asList("1", "留学", "2", "装修"), TestBackend.visibleText(Feeds.row(root, 1)));
        assertEquals(Arrays.asList("3", "旅行"), TestBackend.visibleText(Feeds.row(root, 2)));

        // The second ranking row opens another RankDetailActivity from the same host, laid out one
        // person per row, so rows 1 and 2 each hold a single rank and name.
        Feeds.row(ranks.getView(), 1).performClick();
        RankDetailActivity people = TestBackend.next(ranks.getActivity(), RankDetailActivity.class);
        assertEquals("达人排行", title(people));
        root = people.getWindow().getDecorView();
        assertEquals(Arrays.asList("1", "王五"), TestBackend.visibleText(Feeds.row(root, 1)));
        assertEquals(Arrays.asList("2", "李四"), TestBackend.visibleText(Feeds.row(root, 2)));
    }

    @Test
    public void historyGroupsContentsByDay() {
        NewsHistoryFragment history = Feeds.host(new NewsHistoryFragment());
        // Ten contents published on nine days, newest day first.
        assertEquals(9, Feeds.list(history.getView()).getAdapter().getItemCount());
        // Item 0 is the newest day: its date, then the title of its only content.
        assertEquals(Arrays.asList("2024-05-06", "木工作品展示"), TestBackend.visibleText(Feeds.row(history.getView(), 0)));
        View day = Feeds.row(history.getView(), 2);
        List<String> text = TestBackend.visibleText(day);
        assertEquals("2024-05-04", text.get(0));
        // Row 2 holds two contents in its nested GridView rather than as separate list items,
        // which is how ten contents fit in nine items.
        assertEquals(2, ((GridView) day.findViewById(R.id.gvItems)).getAdapter().getCount());
    }
}
