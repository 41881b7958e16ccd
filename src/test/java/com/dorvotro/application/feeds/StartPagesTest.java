/*
 * Checks the first-run guide in LoopActivity, and that the publish fragment and the more-titles
 * page come up. The guide test advances the main looper a second after each launch. It relies on
 * state kept between two LoopActivity instances in one test, so the guide shows only on the first.
 */
package com.dorvotro.application.feeds;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.PublishFragment;
import com.dorvotro.application.ui.LoginActivity;
import com.dorvotro.application.ui.LoopActivity;
import com.dorvotro.application.ui.MoreTitleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoopActivity's guide pages, PublishFragment and MoreTitleActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartPagesTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue8-data.json");
    }

    @Test
    public void guidePagesShowOnTheFirstVisitOnlyAndEndAtLogin() {
        LoopActivity loop = Robolectric.buildActivity(LoopActivity.class).setup().get();
        ViewPager pages = loop.findViewById(R.id.viewpager);
        // Idles the main looper for a second so delayed posts run before the pager is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, pages.getVisibility());
        // Four guide pages, so index 3 is the last, where btnNow is tapped.
        assertEquals(4, pages.getAdapter().getCount());

        // false turns off smooth scrolling, so the jump to the last page takes effect at once.
        pages.setCurrentItem(3, false);
        loop.findViewById(R.id.btnNow).performClick();
        TestBackend.next(loop, LoginActivity.class);
        // Leaving the guide opens LoginActivity and finishes the guide.
        assertTrue(loop.isFinishing());

        // The guide is not shown again.
        LoopActivity again = Robolectric.buildActivity(LoopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second launch sets no adapter on the pager, which is how the skipped guide shows
        // here.
        assertEquals(null, ((ViewPager) again.findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void publishTabAndMoreTitlesOpen() {
        PublishFragment publish = Feeds.host(new PublishFragment());
        // isResumed confirms Feeds.host brought the fragment all the way to resumed.
        assertTrue(publish.isResumed());
        MoreTitleActivity more = Robolectric.buildActivity(MoreTitleActivity.class).setup().get();
        assertTrue(TestBackend.visibleText(more.getWindow().getDecorView()).contains("更多"));
    }
}
