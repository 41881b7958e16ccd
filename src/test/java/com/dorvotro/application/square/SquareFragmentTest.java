/*
 * Exercises the square fragment inside a minimal Host activity, because no screen of the app hosts
 * it. Host adds SquareFragment synchronously in onCreate, and page() finds the visible
 * SquareContentFragment among the square's child fragments. The test then reads the label tabs and
 * the feed rows of a signed-in user, clicks each banner, follows and then unfollows a KOL, and
 * opens a country's "more" link. Results are checked both on screen and through the backend's
 * follower count.
 */
package com.dorvotro.application.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.SquareContentFragment;
import com.dorvotro.application.fragment.SquareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The square (SquareFragment and its SquareContentFragment pages), hosted as a screen would host it. */
@RunWith(RobolectricTestRunner.class)
public class SquareFragmentTest {

    /** Test-only host: no screen of the app hosts the square. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the support and design widgets find their
            // attributes when the fragment inflates.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // commitNow adds the fragment synchronously, so it exists by the time setup() returns;
            // it sits in android.R.id.content, where page() looks it up.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SquareFragment()).commitNow();
        }
    }

    @Before
    public void setUp() {
        TestBackend.reset("/issue7-data.json");
    }

    private static SquareContentFragment page(Host host) {
        Fragment square = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment f : square.getChildFragmentManager().getFragments()) {
            // The user-visible hint picks out the page the pager is showing; other pages it keeps
            // are skipped.
            if (f instanceof SquareContentFragment && f.getUserVisibleHint()) {
                return (SquareContentFragment) f;
            }
        }
        // Fails the test outright instead of returning null to the caller.
        throw new AssertionError("no page shown");
    }

    @Test
    public void labelTabsFeedAndFollow() {
        // The user is signed in before the host is built, so the tabs show that user's labels.
        TestBackend.signIn("13800000001", "123456");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TestBackend.settle();

        TabLayout tabs = host.findViewById(R.id.tlTag);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // the fixed first tab, then the labels this user chose
        assertEquals(Arrays.asList("推荐", "装修", "留学"), titles);

        RecyclerView feed = Screens.list(page(host).getView());
        // banner, hot, reward, KOL, then one row per country
        assertEquals(7, feed.getAdapter().getItemCount());
        assertTrue(Screens.row(feed, 1).containsAll(Arrays.asList("最热", "上门测量板材用量", "曼谷街头美食")));
        assertTrue(Screens.row(feed, 2).containsAll(Arrays.asList("悬赏", "求泰国旅行路线", "求推荐东京的语言学校")));
        List<String> kols = Screens.row(feed, 3);
        assertTrue(kols.toString(), kols.containsAll(Arrays.asList("达人", "王五", "赵六", "已关注")));
        assertEquals("中国", Screens.row(feed, 4).get(0));
        assertEquals("泰国", Screens.row(feed, 6).get(0));

        // each banner opens what it links to
        Screens.row(feed, 0);
        // The banner view's first child holds one view per banner.
        ViewGroup banners = (ViewGroup) ((ViewGroup) feed.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.mBannerView)).getChildAt(0);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            Intent detail = shadowOf(host).getNextStartedActivity();
            // Each click is recorded as the target's class name plus its key_id, collected in a
            // set so the click order does not matter.
            opened.add(detail.getComponent().getShortClassName() + " " + detail.getIntExtra("key_id", 0));
        }
        assertEquals(new HashSet<>(Arrays.asList(".ui.ServiceDetailActivity 1", ".ui.RewardDetailActivity 2")), opened);

        // 赵六 is not followed yet: follow, then unfollow.
        Screens.row(feed, 3);
        TextView follow = kolButton(feed, "赵六");
        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        TestBackend.settle();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", follow.getText().toString());
        // The backend's follower count for userId 4 reads 1 after the follow, which shows the
        // follow reached the server and not only the button.
        assertEquals(1, TestBackend.call("mine/home", null, "userId", "4").getAsJsonObject("data").get("follower").getAsInt());
        // Clicking the same button again unfollows, and its text goes back to +关注.
        follow.performClick();
        TestBackend.settle();
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("+关注", follow.getText().toString());

        // A country's "more" opens that country's list.
        Screens.row(feed, 6);
        Screens.text(feed.findViewHolderForAdapterPosition(6).itemView, "更多 >").performClick();
        // The country is passed by name in key_name, as SquareCountryTest also passes it.
        assertEquals("泰国", shadowOf(host).getNextStartedActivity().getStringExtra("key_name"));
    }

    private static TextView kolButton(RecyclerView feed, String name) {
        // The KOL cards are direct children of scrollView in row 3 and are matched by the text of
        // tvUserName.
        ViewGroup cards = feed.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.scrollView);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (name.equals(((TextView) card.findViewById(R.id.tvUserName)).getText().toString())) {
                return card.findViewById(R.id.tvSubscribe);
            }
        }
        throw new AssertionError("no card of " + name);
    }
}
