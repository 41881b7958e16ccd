/*
 * Checks the home tab of MainActivity against the data TestBackend is reset to before each test.
 * One test reads the tab's visible text, then taps each banner, a category, the activity, brand
 * and factory cards and the notice views, and checks the activity each one starts with its extras.
 * The other checks the unread mark for a user with no unread notice and the sign-in toast when no
 * one is signed in. main is a field so assertOpens can read the activities started from it.
 */
package com.dorvotro.application.shop;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.HomeNewFragment;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.ui.MessageDetailActivity;
import com.dorvotro.application.ui.MessageListActivity;
import com.dorvotro.application.ui.SearchProductActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: banners, the category grid, activities, brands, factories, notices, unread mark. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestBackend.reset(Shop.DATA);
    }

    @Test
    public void homeShowsEachSectionAndEachOpensItsScreen() throws Exception {
        TestBackend.signIn("13900000001", "111111");
        main = Shop.main(0, 0);
        View home = Shop.tab(main, HomeNewFragment.class).getView();
        List<String> text = TestBackend.visibleText(home);
        assertTrue(text.containsAll(Arrays.asList("欧松板", "春季特惠", "千年舟", "嘉善木业", "板材价格周报")));

        // Three banners: a product, an activity, and one of no type that leads nowhere.
        ViewPager banners = Shop.find(home.findViewById(R.id.mBannerView), ViewPager.class);
        // Only banners that start something are recorded, as short class name plus the extras
        // bundle's text, so the banner of no type adds nothing.
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (intent != null) {
                opened.add(intent.getComponent().getShortClassName() + intent.getExtras());
            }
        }
        assertEquals(2, opened.size());
        assertTrue(opened.contains(".ui.ProductInfoActivityBundle[{key_id=1}]"));
        assertTrue(opened.contains(".ui.SearchProductActivityBundle[{key_activityid=2}]"));

        // 12 categories make two pages of 10 and 2; the second item of page two is category 12.
        ViewPager grid = (ViewPager) home.findViewById(R.id.vpCategory);
        // The grid's pages are found by item count, not by child index, because the ViewPager's
        // child order is not its page order.
        assertEquals(2, grid.getAdapter().getCount());
        GridView page2 = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((GridView) grid.getChildAt(i)).getAdapter().getCount() == 2) {
                page2 = (GridView) grid.getChildAt(i);
            }
        }
        // Position 1 of page two is the twelfth category overall.
        page2.performItemClick(null, 1, 1);
        Intent tab = shadowOf(main).getNextStartedActivity();
        // A category tap starts MainActivity again, with key_id 1 and the category id in its
        // extras.
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(1, tab.getIntExtra("key_id", 0));
        assertEquals(12, tab.getIntExtra("key_categoryid", 0));
        // The running MainActivity takes it (onNewIntent) rather than a second one on tab 0.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager()
                .getActivityInfo(tab.getComponent(), 0).launchMode);

        // Each card opens the product search with its own filter key and id; assertOpens also
        // checks that nothing else was started.
        assertOpens(((LinearLayout) home.findViewById(R.id.llActivity)).getChildAt(0), "key_activityid", 1);
        assertOpens(((LinearLayout) home.findViewById(R.id.llBrand)).getChildAt(1), "key_brandid", 2);
        assertOpens(((LinearLayout) home.findViewById(R.id.llFactory)).getChildAt(0), "key_factoryid", 1);

        // The rolling notice opens that news item, the more icon the news list, 消息 the notices.
        home.findViewById(R.id.tvTitle).performClick();
        MessageDetailActivity detail = TestBackend.next(main, MessageDetailActivity.class);
        assertEquals("板材价格周报", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        home.findViewById(R.id.ivMore).performClick();
        assertEquals(1, TestBackend.next(main, MessageListActivity.class).getIntent().getIntExtra("key_type", 0));
        home.findViewById(R.id.tvMessage).performClick();
        assertEquals(2, TestBackend.next(main, MessageListActivity.class).getIntent().getIntExtra("key_type", 0));

        // One notice is unread for this user.
        ImageView mark = (ImageView) home.findViewById(R.id.ivMessage);
        // The drawable's resource id tells the unread icon from ic_home_unmessage.
        assertEquals(R.drawable.ic_home_message, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unreadMarkFollowsTheUserAndNeedsSignIn() {
        TestBackend.signIn("13900000002", "222222");
        main = Shop.main(0, 0);
        ImageView mark = (ImageView) Shop.tab(main, HomeNewFragment.class).getView().findViewById(R.id.ivMessage);
        assertEquals(R.drawable.ic_home_unmessage, shadowOf(mark.getDrawable()).getCreatedFromResId());

        // Resetting without signing in leaves no user, so opening main shows the sign-in toast.
        TestBackend.reset(Shop.DATA);
        ShadowToast.reset();
        main = Shop.main(0, 0);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The shop itself still shows without a user.
        assertTrue(TestBackend.visibleText(Shop.tab(main, HomeNewFragment.class).getView()).contains("春季特惠"));
    }

    /**
     * Taps card and checks that exactly one activity was started: SearchProductActivity with id
     * under key.
     */
    private void assertOpens(View card, String key, int id) {
        card.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchProductActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra(key, 0));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
