/*
 * Opens the game center against the square test data and walks its paged list: ten games on the
 * first page, then a second page that fails while offline and is fetched again once online. It
 * then clicks a row without an Android address and one whose page opens in CommonWebActivity.
 */
package com.dorvotro.application.square;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.CommonWebActivity;
import com.dorvotro.application.ui.GameCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game center: the paged games, and a game's page opened in the web screen. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    @Test
    public void gamesArePagedAndAGameOpensItsPage() throws Exception {
        TestBackend.reset("/issue7-data.json");
        GameCenterActivity center = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        TestBackend.settle();
        RecyclerView games = Screens.list(center.findViewById(R.id.pullRecycler));
        assertEquals(10, games.getAdapter().getItemCount());
        assertEquals("游戏1", Screens.row(games, 0).get(0));
        // Offline, the end-of-list request fails, so the count stays at ten.
        TestBackend.offline();
        Screens.scrollToEnd(games);
        TestBackend.online();
        assertEquals(10, games.getAdapter().getItemCount());
        // Scrolling back up first lets the next scrollToEnd reach the end again and make a fresh
        // request.
        games.scrollBy(0, -1000);
        Screens.scrollToEnd(games);
        assertEquals("the second page follows the first, after a failed try", 11, games.getAdapter().getItemCount());

        // a game without an Android address does nothing
        Screens.clickRow(games, 10);
        assertNull(shadowOf(center).getNextStartedActivity());

        Screens.clickRow(games, 1);
        CommonWebActivity web = TestBackend.next(center, CommonWebActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(TestBackend.base() + "game/2", url);
        // The loaded address is fetched from the test backend itself, to check that it serves that
        // game's page.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("游戏2"));
        }
    }
}
