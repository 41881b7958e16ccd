/*
 * Tests UpdateUserInfoEditActivity, the one-field editor for the signed-in user, with key_type 1
 * saving the username and key_type 2 the remark. open passes the type, a hint resource as key_id
 * and the starting text as key_value. save types new text, presses the toolbar's right title and
 * settles the backend. A save that passes returns the text and type as the activity result and is
 * read back from the backend through mall/info or square/search/user.
 */
package com.dorvotro.application.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.UpdateUserInfoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UpdateUserInfoEditActivity: nickname and remark edited, saved and handed back. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoEditActivityTest {

    private String token;

    @Before
    public void setUp() {
        TestBackend.reset();
        token = TestBackend.signIn("13800000001", "123456");
    }

    private static UpdateUserInfoEditActivity open(int type, String value) {
        Intent intent = new Intent().putExtra("key_type", type).putExtra("key_id", R.string.set2a_edit_hint)
                .putExtra("key_value", value);
        return Robolectric.buildActivity(UpdateUserInfoEditActivity.class, intent).setup().get();
    }

    private static void save(Activity a, String text) {
        ((EditText) a.findViewById(R.id.etContent)).setText(text);
        a.findViewById(R.id.toolbar_right_title).performClick();
        TestBackend.settle();
    }

    @Test
    public void nicknameSavedAndReturned() {
        UpdateUserInfoEditActivity a = open(1, "张三");
        // The starting text passed as key_value is put into the box.
        assertEquals("张三", ((EditText) a.findViewById(R.id.etContent)).getText().toString());
        save(a, "张老板");

        assertTrue(a.isFinishing());
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries the saved text and the type it was opened with.
        assertEquals("张老板", shadow.getResultIntent().getStringExtra("key_value"));
        assertEquals(1, shadow.getResultIntent().getIntExtra("key_type", 0));
        // mall/info for the same token now returns the new text as username.
        assertEquals("张老板", TestBackend.call("mall/info", token).getAsJsonObject("data").get("username").getAsString());
    }

    @Test
    public void emptyRemarkAsksAgainThenRemarkSaved() {
        UpdateUserInfoEditActivity a = open(2, "");
        save(a, "   ");
        // Spaces alone count as empty: the empty-content toast appears and the screen stays open,
        // so the second save on the same screen still works.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        save(a, "只做实木");
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("key_type", 0));
        // The saved remark is found by searching users for the signed-in phone; the first hit's
        // remark must hold it.
        assertEquals("只做实木", TestBackend.call("square/search/user", token, "content", "13800000001")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("remark").getAsString());
    }

    @Test
    public void longRemarkOpensCutToItsLimitAndWithoutACallerHintTheBoxHintIsRepeated() {
        // Opened with no key_id, so the box has no hint from the caller.
        UpdateUserInfoEditActivity a = Robolectric.buildActivity(UpdateUserInfoEditActivity.class,
                new Intent().putExtra("key_type", 2).putExtra("key_value", "只做实木家具十年以上老店")).setup().get();
        // A twelve-character remark is cut to its first ten characters when the screen opens.
        assertEquals("只做实木家具十年以上", ((EditText) a.findViewById(R.id.etContent)).getText().toString());
        // Without a caller hint a blank save still gives the same empty-content toast and keeps
        // the screen open.
        save(a, " ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
