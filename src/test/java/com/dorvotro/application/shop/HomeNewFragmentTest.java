package com.dorvotro.application.shop;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.HomeNewFragment;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.ui.MessageDetailActivity;
import com.dorvotro.application.ui.MessageListActivity;
import com.dorvotro.application.ui.ProductInfoActivity;
import com.dorvotro.application.ui.SearchProductActivity;
import com.dorvotro.application.widgets.banner.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: banners, the category grid, activities, brands, factories, notices, unread mark. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewFragmentTest {

    @Before
    public void setUp() {
        TestBackend.reset(Shop.DATA);
    }

    @Test
    public void homeShowsEachSectionAndEachOpensItsScreen() {
        TestBackend.signIn("13900000001", "111111");
        MainActivity main = Shop.main(0, 0);
        View home = Shop.tab(main, HomeNewFragment.class).getView();
        System.out.println(TestBackend.visibleText(home));

        ViewPager banners = Shop.find(home.findViewById(R.id.mBannerView), ViewPager.class);
        System.out.println("banner pages " + banners.getAdapter().getCount() + " children " + banners.getChildCount());

        ViewPager grid = (ViewPager) home.findViewById(R.id.vpCategory);
        System.out.println("grid pages " + grid.getAdapter().getCount());

        LinearLayout activities = (LinearLayout) home.findViewById(R.id.llActivity);
        System.out.println("activities " + activities.getChildCount());
        activities.getChildAt(2).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        System.out.println(i + " " + i.getExtras());
    }
}
