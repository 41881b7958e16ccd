/*
 * Tests UserCollectActivity, whose list puts a date row before the favourites of each day.
 * Clicking a favourite row opens the reward or service detail for its key_id, and clicking a date
 * row opens nothing. The second test loads the pages data set, goes offline to make one page load
 * fail, and checks that scrolling to the end again asks for that page once more.
 */
package com.dorvotro.application.content;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.RewardDetailActivity;
import com.dorvotro.application.ui.ServiceDetailActivity;
import com.dorvotro.application.ui.UserCollectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UserCollectActivity: the caller's favourites under a row for each day. */
@RunWith(RobolectricTestRunner.class)
public class UserCollectActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue6-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    private static void opens(UserCollectActivity a, RecyclerView rv, int position, Class<?> screen, int id) {
        // Clicks the row and checks that the started screen and its key_id match.
        Screens.row(rv, position).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("key_id", 0));
    }

    @Test
    public void showsFavouritesByDayAndOpensThem() {
        UserCollectActivity a = Screens.open(UserCollectActivity.class);
        RecyclerView rv = Screens.list(a);
        // Five rows: date rows at positions 0 and 3, and favourites at 1, 2 and 4.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("2024-05-03", ((TextView) Screens.row(rv, 0).findViewById(R.id.tvDate)).getText().toString());
        assertEquals("2024-04-29", ((TextView) Screens.row(rv, 3).findViewById(R.id.tvDate)).getText().toString());
        // A favourite row shows its type label, its title and its author.
        assertTrue(TestBackend.visibleText(Screens.row(rv, 1)).containsAll(Arrays.asList("悬赏", "求一套家具图纸", "李四")));
        assertTrue(TestBackend.visibleText(Screens.row(rv, 2)).containsAll(Arrays.asList("秀", "东京的樱花", "王五")));

        opens(a, rv, 1, RewardDetailActivity.class, 3);
        opens(a, rv, 4, ServiceDetailActivity.class, 1);
        // Date rows start nothing.
        Screens.row(rv, 0).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() {
        // This data set replaces the one loaded in setUp, and the test then signs in again as
        // setUp does after its reset.
        TestBackend.reset("/pages-data.json");
        TestBackend.signIn("13800000001", "123456");
        UserCollectActivity a = Screens.open(UserCollectActivity.class);
        RecyclerView rv = Screens.list(a);
        // Ten days of one favourite each: a date row and a favourite row per day.
        assertEquals(20, rv.getAdapter().getItemCount());
        // Offline only while the next page is requested, so that load fails.
        TestBackend.offline();
        Screens.scrollToEnd(rv);
        TestBackend.online();
        // Scrolling back up first makes the next scroll reach the end anew, which asks for the
        // failed page again.
        rv.scrollBy(0, -1000);
        Screens.scrollToEnd(rv);
        // 20 plus one date row and one favourite for the eleventh day gives 22.
        assertEquals("the eleventh day follows, after a failed try", 22, rv.getAdapter().getItemCount());
    }
}
