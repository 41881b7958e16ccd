/*
 * Tests HomeFragment's three tabbed feeds and GiftFragment, each hosted through Feeds.host against
 * TestBackend's data file with one account signed in. child finds a nested fragment by type, and
 * selectTab checks a TabLayout's tab count before selecting a tab and settling. The paging tests
 * publish more items through the backend so a second page exists. They go offline while scrolling
 * to the end, come back online, then scroll up and back down. They check that the failed page is
 * asked for again and arrives.
 */
package com.dorvotro.application.feeds;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.GiftFragment;
import com.dorvotro.application.fragment.HomeFragment;
import com.dorvotro.application.fragment.HomeRecommendContentFragment;
import com.dorvotro.application.fragment.HomeRecommendFragment;
import com.dorvotro.application.fragment.HomeSubscribeFragment;
import com.dorvotro.application.fragment.HomeWishFragment;
import com.dorvotro.application.ui.GiftDetailActivity;
import com.dorvotro.application.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeFragment's three feeds (follows, discover by label, wishes) and GiftFragment's paged gifts. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedsTest {

    /**
     * The signed-in token, used to read the home feed from the server directly and compare it with
     * the screen.
     */
    private String token;

    @Before
    public void setUp() {
        TestBackend.reset("/issue8-data.json");
        token = TestBackend.signIn("13800000001", "123456");
    }

    /**
     * Returns the first child fragment of that type; a missing one fails with its type name rather
     * than returning null.
     */
    private static <F extends Fragment> F child(Fragment parent, Class<F> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The view must be a TabLayout; the tab count is checked before selecting, so a wrong tab set
     * fails early, and settle lets the chosen tab's loads answer.
     */
    private static void selectTab(View root, int tabs, int index) {
        TabLayout tl = (TabLayout) root;
        assertEquals(tabs, tl.getTabCount());
        tl.getTabAt(index).select();
        TestBackend.settle();
    }

    @Test
    public void discoverTabListsTheContentsOfTheChosenLabel() {
        HomeFragment home = Feeds.host(new HomeFragment());
        // Tab 1 of tlTag is the discover feed.
        selectTab(home.getView().findViewById(R.id.tlTag), 3, 1);
        HomeRecommendFragment discover = child(home, HomeRecommendFragment.class);

        // The user's labels (装修, 留学) follow 推荐; 留学 lists only that label's contents.
        TabLayout labels = discover.getView().findViewById(R.id.tabFlow);
        // 推荐 comes first and the user's labels follow, so tab index 2 is the second label.
        assertEquals("推荐", labels.getTabAt(0).getText());
        assertEquals("留学", labels.getTabAt(2).getText());
        selectTab(labels, 3, 2);
        HomeRecommendContentFragment study = null;
        // The label's content fragment is found by its "id" argument; if none has id 2, study
        // stays null and reading its view fails.
        for (Fragment f : discover.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("id") == 2) {
                study = (HomeRecommendContentFragment) f;
            }
        }
        List<String> rows = Feeds.rows(study.getView());
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("东京租房经验", "留学申请咨询", "想要一本留学指南")));
        assertFalse(rows.toString(), rows.contains("木工作品展示"));
        // rows holds the visible texts, while the adapter count gives the number of items: 5 for
        // this label.
        assertEquals(5, Feeds.list(study.getView()).getAdapter().getItemCount());
    }

    @Test
    public void followsTabPraisesAndCollectsAndUndoes() {
        HomeFragment home = Feeds.host(new HomeFragment());
        HomeSubscribeFragment follows = child(home, HomeSubscribeFragment.class);
        // Contents of the two people 张三 follows, newest first.
        assertEquals(8, Feeds.list(follows.getView()).getAdapter().getItemCount());
        // Row 0 is the newest item of the follows feed.
        View row = Feeds.row(follows.getView(), 0);
        assertTrue(TestBackend.visibleText(row).contains("木工作品展示"));

        // tvPraiseCount both shows and toggles the praise; the row is fetched again after settle
        // because rebinding may replace the view.
        row.findViewById(R.id.tvPraiseCount).performClick();
        TestBackend.settle();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        row = Feeds.row(follows.getView(), 0);
        assertEquals("2", ((TextView) row.findViewById(R.id.tvPraiseCount)).getText().toString());

        // Collecting updates tvCollectCount in the same way, to 1.
        row.findViewById(R.id.tvCollectCount).performClick();
        TestBackend.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        row = Feeds.row(follows.getView(), 0);
        assertEquals("1", ((TextView) row.findViewById(R.id.tvCollectCount)).getText().toString());

        // A second tap takes the praise back, here and on the server.
        row.findViewById(R.id.tvPraiseCount).performClick();
        // The second tap takes the praise back: the count returns from 2 to 1.
        TestBackend.settle();
        assertEquals("取消点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) Feeds.row(follows.getView(), 0).findViewById(R.id.tvPraiseCount)).getText().toString());
        // Reads the home feed with type "0" straight from the server, so the undo is checked there
        // too and not only on screen.
        assertEquals(1, TestBackend.call("home", token, "type", "0")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("praiseCount").getAsInt());
    }

    /** 李四, whom 张三 follows, publishes three more contents: the feeds then have a second page. */
    static void publishThree() {
        // Logs in as the second account directly through the backend, then publishes three
        // contents with tag 1 and one image whose URL is built from TestBackend.base().
        String li = TestBackend.call("mine/login", null, "name", "13800000002", "password", "654321").get("data").getAsString();
        for (int i = 1; i <= 3; i++) {
            // The info value is a JSON string built by concatenation; i runs from 1 to 3, giving
            // 新作1 to 新作3.
            TestBackend.call("home/publish", li, "info", "{\"content\":\"新作" + i + "\",\"tagIds\":\"1\",\"imageList\":[{\"imageUrl\":\""
                    + TestBackend.base() + "img/c1.png\"}]}");
        }
    }

    @Test
    public void followsAndDiscoverAskAgainForAFailedPage() {
        // Published before hosting, so each feed's first page is full at 10 items and a second
        // page exists.
        publishThree();
        HomeFragment home = Feeds.host(new HomeFragment());
        selectTab(home.getView().findViewById(R.id.tlTag), 3, 1);
        View follows = child(home, HomeSubscribeFragment.class).getView();
        // The discover feed's 推荐 fragment is the one whose "id" argument is 0.
        View all = null;
        for (Fragment f : child(home, HomeRecommendFragment.class).getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("id") == 0) {
                all = f.getView();
            }
        }
        // Offline, the first page size (10) is checked and the end is reached, so the page 2
        // request fails.
        TestBackend.offline();
        for (View feed : Arrays.asList(follows, all)) {
            assertEquals(10, Feeds.list(feed).getAdapter().getItemCount());
            Feeds.scrollToEnd(feed);
        }
        TestBackend.online();
        // The stand-in comes back with its data file alone.
        publishThree();
        // Scrolling up 1000 pixels and back to the end makes each list reach its end again, which
        // retries the failed page.
        for (View feed : Arrays.asList(follows, all)) {
            Feeds.list(feed).scrollBy(0, -1000);
            Feeds.scrollToEnd(feed);
        }
        // After the retry, each feed holds its second page: 11 items for follows and 13 for
        // discover.
        assertEquals(11, Feeds.list(follows).getAdapter().getItemCount());
        assertEquals(13, Feeds.list(all).getAdapter().getItemCount());
    }

    @Test
    public void wishTabShowsTheWishGridAndLikesAWish() {
        HomeFragment home = Feeds.host(new HomeFragment());
        // Tab 2 of tlTag is the wish grid.
        selectTab(home.getView().findViewById(R.id.tlTag), 3, 2);
        HomeWishFragment wishes = child(home, HomeWishFragment.class);
        List<String> rows = Feeds.rows(wishes.getView());
        assertEquals(4, Feeds.list(wishes.getView()).getAdapter().getItemCount());
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("想要一套木工工具", "想要一个旅行箱")));

        View row = Feeds.row(wishes.getView(), 0);
        // Praising the first wish changes its count from nothing to 1 and toasts.
        row.findViewById(R.id.tvPraiseCount).performClick();
        TestBackend.settle();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) Feeds.row(wishes.getView(), 0).findViewById(R.id.tvPraiseCount)).getText().toString());
    }

    @Test
    public void giftsLoadByPageAndByCategory() {
        GiftFragment gifts = Feeds.host(new GiftFragment());
        RecyclerView rv = Feeds.list(gifts.getView());
        // The first gift page holds 10 gifts.
        assertEquals(10, rv.getAdapter().getItemCount());

        // Scrolling to the end asks for page 2 (the last 2 gifts), then finds no more.
        Feeds.scrollToEnd(gifts.getView());
        // The first scroll to the end brings page 2 (12 in all); a second one finds no more and
        // the count stays 12.
        assertEquals(12, rv.getAdapter().getItemCount());
        Feeds.scrollToEnd(gifts.getView());
        assertEquals(12, rv.getAdapter().getItemCount());

        // llXB filters by category and reloads: 3 gifts remain.
        gifts.getView().findViewById(R.id.llXB).performClick();
        TestBackend.settle();
        List<String> rows = Feeds.rows(gifts.getView());
        assertEquals(3, Feeds.list(gifts.getView()).getAdapter().getItemCount());
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("留学指南", "双肩包", "钱包")));

        // Clicking a gift starts GiftDetailActivity.
        Feeds.row(gifts.getView(), 0).performClick();
        assertEquals(GiftDetailActivity.class.getName(),
                shadowOf(gifts.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // 其他 has no gifts: no row of 箱包 stays on screen.
        gifts.getView().findViewById(R.id.llQT).performClick();
        // Feeds.find does no new layout, so the child count shows what the list holds: none of the
        // earlier category's rows stay after the empty 其他 category loads.
        TestBackend.settle();
        assertEquals(0, Feeds.find(gifts.getView(), RecyclerView.class).getChildCount());
    }

    @Test
    public void aFailedGiftPageIsAskedForAgain() {
        GiftFragment gifts = Feeds.host(new GiftFragment());
        RecyclerView rv = Feeds.list(gifts.getView());
        // The page 2 request fails while offline, so after coming back online the count is still
        // 10.
        TestBackend.offline();
        Feeds.scrollToEnd(gifts.getView());
        TestBackend.online();
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolling up and back to the end retries page 2, which brings the last two gifts.
        rv.scrollBy(0, -1000);
        Feeds.scrollToEnd(gifts.getView());
        assertEquals(12, rv.getAdapter().getItemCount());
        assertTrue(Feeds.rows(gifts.getView()).containsAll(Arrays.asList("贺卡", "蛋糕")));
    }

    /** 7 more wishes of this user, 11 in all: a second page of one. */
    private static void publishWishes() {
        // Seven wishes of type 1 for gift 1, as the signed-in user, so there are 11 wishes: one
        // more than the first page of 10.
        for (int i = 0; i < 7; i++) {
            TestBackend.call("home/publish", UserUtils.getUserToken(), "info", "{\"content\":\"想要礼物" + i
                    + "\",\"tagIds\":\"1\",\"type\":1,\"giftId\":1,\"imageList\":[{\"imageUrl\":\"img/c5.png\"}]}");
        }
    }

    @Test
    public void aFailedWishPageIsAskedForAgain() {
        publishWishes();
        HomeFragment home = Feeds.host(new HomeFragment());
        selectTab(home.getView().findViewById(R.id.tlTag), 3, 2);
        HomeWishFragment wishes = child(home, HomeWishFragment.class);
        RecyclerView rv = Feeds.list(wishes.getView());
        // Only the first 10 of the 11 wishes load at first.
        assertEquals(10, rv.getAdapter().getItemCount());
        TestBackend.offline();
        Feeds.scrollToEnd(wishes.getView());
        TestBackend.online();
        // The wishes are published again once online, before the retry scroll.
        publishWishes();
        rv.scrollBy(0, -1000);
        Feeds.scrollToEnd(wishes.getView());
        // The retry brings the second page's single wish, giving 11.
        assertEquals(11, rv.getAdapter().getItemCount());
        assertTrue(Feeds.rows(wishes.getView()).contains("想要一个旅行箱"));
    }
}
