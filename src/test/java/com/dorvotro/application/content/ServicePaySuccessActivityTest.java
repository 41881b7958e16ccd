/*
 * Tests ServicePaySuccessActivity for key_id 2: the page offers 查看订单 to reach the orders, and its
 * banner view holds a ViewPager whose pages open a web page or a reward detail. tapBanner lays the
 * tree out and clicks the page at the pager's scroll position. Moving the pager with
 * setCurrentItem therefore makes the next tap hit the next banner.
 */
package com.dorvotro.application.content;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.CommonWebActivity;
import com.dorvotro.application.ui.OrderListActivity;
import com.dorvotro.application.ui.RewardDetailActivity;
import com.dorvotro.application.ui.ServicePaySuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ServicePaySuccessActivity: the success page, its banners and their links. */
@RunWith(RobolectricTestRunner.class)
public class ServicePaySuccessActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue6-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    /** Taps the banner page the pager shows. */
    private static void tapBanner(ViewPager pager) {
        // Children get their positions only when laid out; without this every left edge would be 0
        // and the first child would always match.
        Screens.layout(pager.getRootView());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages sit side by side, so only the page shown starts at the pager's current scroll
            // offset.
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return;
            }
        }
        // Reached only when no child starts at the scroll offset, for example when the pager has
        // no pages.
        throw new AssertionError("no banner shown");
    }

    @Test
    public void bannersOpenTheirPagesAndOrdersAreOneTapAway() {
        ServicePaySuccessActivity a = Screens.open(ServicePaySuccessActivity.class, "key_id", 2);
        assertTrue(Screens.text(a).contains("查看订单"));
        View banner = a.findViewById(R.id.mBannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ViewPager pager = Screens.first(banner, ViewPager.class);

        tapBanner(pager);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        // The first banner's link is passed to the web screen as key_url under the backend's base
        // address.
        assertEquals(TestBackend.base() + "goods/detail/1", next.getStringExtra("key_url"));

        // Without smooth scrolling the scroll offset changes at once, before tapBanner reads it.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        tapBanner(pager);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(RewardDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("key_id", 0));

        // The orders link also finishes the success page, so back does not return to it.
        a.findViewById(R.id.tvOrder).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
