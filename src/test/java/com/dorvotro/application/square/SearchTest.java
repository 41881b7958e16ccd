/*
 * Exercises SearchActivity and the result screens it opens against the square test data, without
 * signing in. A keyword typed, or tapped in the history, opens ServiceSearchActivity from the
 * square or GiftSearchActivity when started with type 3, and each keeps its own history. The
 * result screens are also checked for asking again for a failed page, for switching between
 * content and user searches, and for refusing an empty keyword. Robolectric only records started
 * activities, so the helpers fetch them with TestBackend.next and pass results back by hand.
 */
package com.dorvotro.application.square;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.GiftDetailActivity;
import com.dorvotro.application.ui.GiftSearchActivity;
import com.dorvotro.application.ui.SearchActivity;
import com.dorvotro.application.ui.ServiceSearchActivity;
import com.dorvotro.application.ui.SquareSearchContentActivity;
import com.dorvotro.application.ui.SquareSearchUserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The searches: the search box with its history, and the result screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue7-data.json");
    }

    /**
     * Type 0 leaves key_type out, so the screen runs with its default; the tests use it for the
     * square's service search and type 3 for gifts.
     */
    private static SearchActivity search(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (type != 0) {
            intent.putExtra("key_type", type);
        }
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static RecyclerView results(Activity screen) {
        return Screens.list(screen.findViewById(R.id.pullRecycler));
    }

    /** Closes a result screen by its cancel button and hands its answer back to the search. */
    private static void cancel(Activity results, SearchActivity search) {
        // The click must finish the result screen; the code and intent it leaves are then
        // delivered to the search, which Robolectric does not do itself.
        Screens.text(results.findViewById(R.id.llHeader), "取消").performClick();
        assertTrue(results.isFinishing());
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent,
                shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
    }

    private static List<String> history(SearchActivity search) {
        // Reads every visible tag text in the history layout, in order.
        return TestBackend.visibleText(search.findViewById(R.id.fl_history));
    }

    @Test
    public void searchKeepsHistoryAndShowsServiceAndGiftResults() {
        // from the square: services
        SearchActivity search = search(0);
        Screens.typeAndSearch((EditText) search.findViewById(R.id.etSearch), "板材");
        ServiceSearchActivity services = TestBackend.next(search, ServiceSearchActivity.class);
        // Checked right after the first screen is taken, so a second start from the same action
        // would show here.
        assertNull("one result screen per search", shadowOf(search).getNextStartedActivity());
        assertEquals(Arrays.asList("上门测量板材用量", "板材切割加工"), Screens.column(results(services), R.id.tvTitle));

        // a second keyword typed on the result screen joins the history
        Screens.typeAndSearch((EditText) services.findViewById(R.id.etSearch), "留学");
        // A search typed on the result screen loads again from the backend, so the queue is
        // drained before the titles are read.
        TestBackend.settle();
        assertEquals(Collections.singletonList("王五的日本留学咨询"), Screens.column(results(services), R.id.tvTitle));
        cancel(services, search);
        // After the answer is handed back, the search screen lists both keywords in the order
        // searched.
        assertEquals(Arrays.asList("板材", "留学"), history(search));

        // the history is there next time, and a tag searches again
        search = search(0);
        // A new SearchActivity reads the same two keywords, so the history outlives the screen
        // that wrote it.
        assertEquals(Arrays.asList("板材", "留学"), history(search));
        Screens.text(search.findViewById(R.id.fl_history), "板材").performClick();
        services = TestBackend.next(search, ServiceSearchActivity.class);
        assertEquals(2, results(services).getAdapter().getItemCount());

        // from the gifts: gifts, with their own history
        SearchActivity giftSearch = search(3);
        // Type 3 starts with an empty history while the service history holds two words, so the
        // two are stored apart.
        assertEquals(Collections.emptyList(), history(giftSearch));
        Screens.typeAndSearch((EditText) giftSearch.findViewById(R.id.etSearch), "木工");
        GiftSearchActivity gifts = TestBackend.next(giftSearch, GiftSearchActivity.class);
        RecyclerView list = results(gifts);
        assertEquals(Arrays.asList("木工工具套装", "木工刨子"), Screens.column(list, R.id.tvTitle));
        Screens.clickRow(list, 1);
        // The detail screen is checked only by its intent here: its class and the page address it
        // is told to load.
        Intent detail = shadowOf(gifts).getNextStartedActivity();
        assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(TestBackend.base() + "goods/detail/2", detail.getStringExtra("key_url"));
    }

    @Test
    public void serviceResultsAskAgainForAPageThatFailed() {
        // A data set in which this keyword finds at least eleven services, one more than a page.
        TestBackend.reset("/services-data.json");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceSearchActivity.class).putExtra("key_name", "装修");
        ServiceSearchActivity services = Robolectric.buildActivity(ServiceSearchActivity.class, intent).setup().get();
        TestBackend.settle();
        RecyclerView list = results(services);
        assertEquals(10, list.getAdapter().getItemCount());
        // With the backend offline the request for page two fails and the list keeps its ten rows.
        TestBackend.offline();
        Screens.scrollToEnd(list);
        TestBackend.online();
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling up first lets the next scroll to the end ask again.
        list.scrollBy(0, -1000);
        Screens.scrollToEnd(list);
        assertEquals("the second page follows the first, after a failed try", 11, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedGiftResultPageIsAskedForAgain() {
        TestBackend.reset("/gift-search-data.json");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftSearchActivity.class).putExtra("key_name", "礼品");
        // The list is found and laid out before the first load settles; the count read after
        // settling still shows ten rows.
        RecyclerView list = results(Robolectric.buildActivity(GiftSearchActivity.class, intent).setup().get());
        TestBackend.settle();
        assertEquals(10, list.getAdapter().getItemCount());
        TestBackend.offline();
        Screens.scrollToEnd(list);
        TestBackend.online();
        list.scrollBy(0, -1000);
        Screens.scrollToEnd(list);
        // The eleventh row's first text is the gift named with 11, so after the failure the second
        // page was asked for again rather than a later one.
        assertEquals("礼品11", Screens.row(list, 10).get(0));
    }

    @Test
    public void enterKeySearchesOnce() {
        SearchActivity search = search(0);
        EditText box = search.findViewById(R.id.etSearch);
        box.setText("板材");
        // Both the key-down and the key-up of Enter are sent, as a hardware keyboard does, and
        // only one result screen may follow.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestBackend.next(search, ServiceSearchActivity.class);
        assertNull("one result screen per Enter", shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void squareSearchOpenedWithoutAKeyword() {
        // Started without key_name, so the only search is the one the icon starts after text is
        // typed.
        SquareSearchContentActivity content = Robolectric.buildActivity(SquareSearchContentActivity.class).setup().get();
        ((EditText) content.findViewById(R.id.etSearch)).setText("留学");
        content.findViewById(R.id.ivSearch).performClick();
        TestBackend.settle();
        assertEquals(2, results(content).getAdapter().getItemCount());

        SquareSearchUserActivity users = Robolectric.buildActivity(SquareSearchUserActivity.class).setup().get();
        ((EditText) users.findViewById(R.id.etSearch)).setText("王");
        users.findViewById(R.id.ivSearch).performClick();
        TestBackend.settle();
        assertEquals(Arrays.asList("王五", "王七"), Screens.column(results(users), R.id.tvTitle));
    }

    @Test
    public void squareSearchSwitchesBetweenContentAndUsers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareSearchContentActivity.class).putExtra("key_name", "留学");
        SquareSearchContentActivity content = Robolectric.buildActivity(SquareSearchContentActivity.class, intent).setup().get();
        TestBackend.settle();
        assertEquals(Arrays.asList("求推荐东京的语言学校", "王五的日本留学咨询"), Screens.column(results(content), R.id.tvTitle));

        // Switching to users finishes the content screen and carries its keyword into the user
        // search.
        content.findViewById(R.id.llUser).performClick();
        assertTrue(content.isFinishing());
        SquareSearchUserActivity users = TestBackend.next(content, SquareSearchUserActivity.class);
        assertEquals("留学", ((EditText) users.findViewById(R.id.etSearch)).getText().toString());
        // No user matches that keyword in this data, so the user list stays empty until a new name
        // is searched.
        assertEquals(0, results(users).getAdapter().getItemCount());
        ((EditText) users.findViewById(R.id.etSearch)).setText("王");
        users.findViewById(R.id.ivSearch).performClick();
        TestBackend.settle();
        assertEquals(Arrays.asList("王五", "王七"), Screens.column(results(users), R.id.tvTitle));

        users.findViewById(R.id.llContent).performClick();
        // Switching back carries the name keyword over, and the one post matching it is listed.
        content = TestBackend.next(users, SquareSearchContentActivity.class);
        assertEquals(Collections.singletonList("王五的日本留学咨询"), Screens.column(results(content), R.id.tvTitle));
    }

    @Test
    public void clearingTheHistory() {
        SearchActivity search = search(0);
        Screens.typeAndSearch((EditText) search.findViewById(R.id.etSearch), "板材");
        TestBackend.next(search, ServiceSearchActivity.class);
        // back from the results by the system's back key: no answer comes back
        search.findViewById(R.id.ivDel).performClick();
        assertEquals(Collections.emptyList(), history(search));
        assertEquals(Collections.emptyList(), history(search(0)));
    }

    @Test
    public void emptyKeywordIsNotSearched() {
        SearchActivity search = search(0);
        // A keyword of spaces only counts as empty: a toast, no result screen, and nothing added
        // to the history.
        Screens.typeAndSearch((EditText) search.findViewById(R.id.etSearch), "   ");
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(Collections.emptyList(), history(search));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareSearchUserActivity.class).putExtra("key_name", "王");
        SquareSearchUserActivity users = Robolectric.buildActivity(SquareSearchUserActivity.class, intent).setup().get();
        TestBackend.settle();
        // Cleared so the toast read below can only come from the empty search.
        ShadowToast.reset();
        ((EditText) users.findViewById(R.id.etSearch)).setText("");
        users.findViewById(R.id.ivSearch).performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        assertEquals("the last results stay", 2, results(users).getAdapter().getItemCount());
    }
}
