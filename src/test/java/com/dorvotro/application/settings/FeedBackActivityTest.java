/*
 * Exercises FeedBackActivity for a user signed in by setUp: the feedback text, a picture slot
 * filled through UploadActivity, and the send button in the toolbar. setUp builds a fresh activity
 * into the field a before each test. UploadActivity is never run: its answer is given by passing
 * an intent with a photo path and key_type to receiveResult. TestBackend.settle then runs before
 * the slots and toasts are checked.
 */
package com.dorvotro.application.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.FeedBackActivity;
import com.dorvotro.application.ui.UploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FeedBackActivity: feedback written, a picture uploaded into its slot, then sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private FeedBackActivity a;

    @Before
    public void setUp() {
        TestBackend.reset();
        TestBackend.signIn("13800000001", "123456");
        a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    private void send() {
        // Sending is the toolbar's right title, and it goes through the backend, so the call is
        // settled before the caller asserts.
        a.findViewById(R.id.toolbar_right_title).performClick();
        TestBackend.settle();
    }

    @Test
    public void feedbackWithPictureSent() throws Exception {
        ((EditText) a.findViewById(R.id.etContent)).setText("希望增加更多板材规格");
        // The counter shows the characters left: the ten-character text leaves 290, so the limit
        // is 300.
        assertEquals("290", ((TextView) a.findViewById(R.id.tvRemainNum)).getText().toString());
        // The second picture slot stays hidden until the first holds a picture.
        assertEquals(View.GONE, a.findViewById(R.id.ivTwo).getVisibility());

        a.findViewById(R.id.ivOne).performClick();
        Intent toUpload = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), toUpload.getComponent().getClassName());
        // The upload screen is started with key_type 1 for the first slot, and the result below
        // carries the same key_type back.
        assertEquals(1, toUpload.getIntExtra("key_type", 0));
        File photo = File.createTempFile("feedback", ".png");
        // An 8×8 RGB image is written as PNG, so the file decodes as a real picture.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(a).receiveResult(toUpload, Activity.RESULT_OK,
                new Intent().putExtra("photo", photo.getPath()).putExtra("key_type", 1));
        TestBackend.settle();
        // A readable picture in the first slot makes the second slot visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivTwo).getVisibility());

        send();
        // A sent feedback shows the received toast and closes the screen.
        assertEquals("您的反馈我们已经收到", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /**
     * Native graphics mode decodes bitmaps from the file's real bytes, so the text file fails to
     * read as a picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePictureIsNotUploaded() throws Exception {
        a.findViewById(R.id.ivOne).performClick();
        Intent toUpload = shadowOf(a).getNextStartedActivity();
        File notAPicture = File.createTempFile("feedback", ".png");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        shadowOf(a).receiveResult(toUpload, Activity.RESULT_OK,
                new Intent().putExtra("photo", notAPicture.getPath()).putExtra("key_type", 1));
        TestBackend.settle();
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        // After the read failure the second slot stays hidden, as it would with no picture at all.
        assertEquals(View.GONE, a.findViewById(R.id.ivTwo).getVisibility());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        ((EditText) a.findViewById(R.id.etContent)).setText("  ");
        send();
        assertEquals(a.getString(R.string.feedback_content_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
