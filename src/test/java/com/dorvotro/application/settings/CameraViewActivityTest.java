/*
 * Starts CameraViewActivity through the full Robolectric lifecycle and keeps the controller so the
 * activity can be torn down at the end. The test checks that the window is full screen and shows
 * some text. It then clicks the switch control and reads the CameraView's facing by toggling it
 * once more.
 */
package com.dorvotro.application.settings;

import android.view.WindowManager;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.CameraViewActivity;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** CameraViewActivity: opens full screen on the camera stand-in and switches cameras. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewActivityTest {

    @Test
    public void opensFullScreenAndSwitchesCamera() {
        ActivityController<CameraViewActivity> c = Robolectric.buildActivity(CameraViewActivity.class).setup();
        CameraViewActivity a = c.get();
        // FLAG_FULLSCREEN is a single bit of the window flags, so the masked value is nonzero only
        // when the activity set that bit.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // At least three pieces of visible text must be found anywhere under the decor view.
        assertTrue(TestBackend.visibleText(a.getWindow().getDecorView()).size() >= 3);

        a.findViewById(R.id.tvChange).performClick();
        // the next switch goes back, so the click turned to the front camera
        assertEquals(Facing.BACK, ((CameraView) a.findViewById(R.id.cameraView)).toggleFacing());
        // Runs pause, stop and destroy in that order so the activity's teardown callbacks run
        // inside the test too.
        c.pause().stop().destroy();
    }
}
