/*
 * Tests the main screen. It starts on the home tab, each bottom-bar item shows only its own
 * fragment, and back pressed twice within a short time closes the screen. setUp resets the
 * backend, signs a user in and builds the screen for every test. assertShown finds the tab
 * fragments by their simple class names and checks that just one is visible. The back test sends
 * real key events through the window callback and sleeps in real time, because the screen reads
 * the wall clock.
 */
package com.dorvotro.application.ui;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.CategoryFragment;
import com.dorvotro.application.fragment.CustomFragment;
import com.dorvotro.application.fragment.HomeNewFragment;
import com.dorvotro.application.fragment.ProfileFragment;
import com.dorvotro.application.fragment.ShopCartFragment;
import com.dorvotro.application.widgets.bottombarlayout.BottomBarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MainActivity: the home tab first, each bottom-bar item shows its tab, back twice leaves. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order matches the bottom bar's item positions, and each simple class name is the tag its
     * fragment is found by.
     */
    private static final Class<?>[] TABS = {HomeNewFragment.class, CategoryFragment.class,
            CustomFragment.class, ShopCartFragment.class, ProfileFragment.class};

    private MainActivity main;

    @Before
    public void setUp() {
        TestBackend.reset();
        TestBackend.signIn("13800000001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
    }

    /** Only the tab at position is shown; the others are hidden or not made yet. */
    private void assertShown(int position) {
        for (int i = 0; i < TABS.length; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(TABS[i].getSimpleName());
            if (i == position) {
                assertTrue(TABS[i].getSimpleName(), f != null && f.isVisible());
            } else {
                // A fragment may still be null, because a tab is not made until its item is first
                // chosen.
                assertTrue(TABS[i].getSimpleName(), f == null || f.isHidden());
            }
        }
    }

    private String shownText() {
        return TestBackend.visibleText(main.findViewById(R.id.fl_content)).toString();
    }

    @Test
    public void homeFirstThenEachBottomItemShowsItsTab() {
        assertShown(0);
        assertTrue(shownText(), shownText().contains("春季特惠"));
        BottomBarLayout bar = main.findViewById(R.id.bbl);
        // seen[i] is a text that tab i is expected to show once its data has loaded.
        String[] seen = {"春季特惠", "生态板", "确认提交", "E0级生态板 杨木芯", "张三"};
        // Going from the last item down to 0 makes every tab at least once, and ends back on home,
        // which was already made.
        for (int i = TABS.length - 1; i >= 0; i--) {
            bar.getBottomItem(i).performClick();
            TestBackend.settle();
            assertShown(i);
            assertTrue(bar.getBottomItem(i).isSelected());
            assertTrue(TABS[i].getSimpleName() + ": " + shownText(), shownText().contains(seen[i]));
        }
    }

    private static void sleep(long millis) {
        try {
            // Real sleeps are used because the screen compares the wall clock, which Robolectric's
            // idle clock does not move.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void backTwiceLeaves() {
        // Keys come to the screen through its window's callback, as the system delivers them.
        final Window.Callback window = main.getWindow().getCallback();
        // The same down event is sent each time, since only ACTION_DOWN with KEYCODE_BACK is
        // needed.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        window.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press more than two seconds later only asks again (the screen reads the
        // wall clock).
        sleep(2100);
        // The toasts are cleared so that the next check sees a new toast rather than the first
        // one.
        ShadowToast.reset();
        window.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 500 ms is well inside the two-second window, so this third press closes the screen.
        sleep(500);
        window.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }
}
