/*
 * Drives CheckMobileActivity, which checks a phone number by an SMS code, and SetPwdActivity,
 * which sets a password after the check, against TestBackend. Each test opens the check screen
 * either from a SettingActivity row or directly with a key_type extra. It then uses verify and
 * setPassword to fill the fields and press submit, calling TestBackend.settle after each submit
 * before asserting. Results are read from the activity shadows, from toasts and from
 * TestBackend.call on backend paths.
 */
package com.dorvotro.application.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.SmsCodes;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.CheckMobileActivity;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.ui.SetPwdActivity;
import com.dorvotro.application.ui.SettingActivity;
import com.dorvotro.application.ui.UpdateUserInfoActivity;
import com.dorvotro.application.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CheckMobileActivity with SetPwdActivity: the phone checked by its code, then the password set. */
@RunWith(RobolectricTestRunner.class)
public class CheckMobileActivityTest {

    @Before
    public void setUp() {
        // Both are reset before every test because passwordChangedFromSettings changes a password
        // and every verify sends a code, and later tests must not see either.
        TestBackend.reset();
        SmsCodes.clear();
    }

    private static SettingActivity settings() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings screen loads its values from the backend, so the call is settled before the
        // screen is handed back.
        TestBackend.settle();
        return a;
    }

    /**
     * key_type chooses which flow the check screen runs; the tests here use 3, 4 and 6 and check
     * where each one leads.
     */
    private static CheckMobileActivity check(int keyType) {
        Intent intent = new Intent();
        intent.putExtra("key_type", keyType);
        return Robolectric.buildActivity(CheckMobileActivity.class, intent).setup().get();
    }

    /** Types the phone, asks for the code and types what the SMS says, then submits. */
    private static void verify(Activity a, String phone) {
        ((EditText) a.findViewById(R.id.etPhone)).setText(phone);
        a.findViewById(R.id.tvGetCode).performClick();
        TestBackend.settle();
        // The get-code button is disabled once the request has been made. SmsCodes.of(phone) then
        // gives the code sent to that phone, which is typed in as a user would.
        assertFalse(a.findViewById(R.id.tvGetCode).isEnabled());
        ((EditText) a.findViewById(R.id.etCode)).setText(SmsCodes.of(phone));
        a.findViewById(R.id.btnSubmit).performClick();
        TestBackend.settle();
    }

    private static void setPassword(Activity a, String pwd, String again) {
        ((EditText) a.findViewById(R.id.etPwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.etRePwd)).setText(again);
        a.findViewById(R.id.btnSubmit).performClick();
        TestBackend.settle();
    }

    @Test
    public void passwordChangedFromSettings() {
        TestBackend.signIn("13800000001", "123456");
        SettingActivity settings = settings();
        settings.findViewById(R.id.tvChangePwd).performClick();
        CheckMobileActivity check = TestBackend.next(settings, CheckMobileActivity.class);

        verify(check, "13800000001");
        // The intent is peeked rather than taken, so TestBackend.next can still build
        // SetPwdActivity from it, and it is kept to return SetPwdActivity's result to check later.
        Intent toSetPwd = shadowOf(check).peekNextStartedActivityForResult().intent;
        SetPwdActivity setPwd = TestBackend.next(check, SetPwdActivity.class);
        assertEquals("重新设置密码", ((TextView) setPwd.findViewById(R.id.tvName)).getText().toString());
        setPassword(setPwd, "abc789", "abc789");

        assertTrue(setPwd.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setPwd).getResultCode());
        // Logging in with the new password answers code 200, and the old one gets the
        // password-error message, so the change reached the backend.
        assertEquals(200, TestBackend.call("mine/login", null, "name", "13800000001", "password", "abc789").get("code").getAsInt());
        assertEquals("密码错误", TestBackend.call("mine/login", null, "name", "13800000001", "password", "123456").get("msg").getAsString());
        // Robolectric does not pass results between activities by itself, so SetPwdActivity's
        // RESULT_OK is handed to check by hand; check must then finish with RESULT_OK as well.
        shadowOf(check).receiveResult(toSetPwd, Activity.RESULT_OK, null);
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void mistakesAreShownAndGoNowhere() {
        CheckMobileActivity check = check(3);
        check.findViewById(R.id.btnSubmit).performClick();
        // An empty phone gives the phone hint, and a phone without a code gives the code hint, so
        // each field is checked in turn before anything is sent.
        assertEquals(check.getString(R.string.login_mobile_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(R.id.etPhone)).setText("13800000001");
        check.findViewById(R.id.btnSubmit).performClick();
        assertEquals(check.getString(R.string.bindphone_code), ShadowToast.getTextOfLatestToast());

        check.findViewById(R.id.tvGetCode).performClick();
        TestBackend.settle();
        // Picks a code that surely differs from the one sent: if the sent code is 000000 the wrong
        // code is 111111, otherwise it is 000000.
        String wrong = SmsCodes.of("13800000001").equals("000000") ? "111111" : "000000";
        ((EditText) check.findViewById(R.id.etCode)).setText(wrong);
        check.findViewById(R.id.btnSubmit).performClick();
        TestBackend.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code shows the wrong-code toast and must not start SetPwdActivity.
        assertNull(shadowOf(check).getNextStartedActivity());

        Bundle extras = new Bundle();
        extras.putString("key_name", "13800000001");
        extras.putString("key_value", "anything");
        extras.putInt("key_type", 1);
        // SetPwdActivity is built directly, with key_value "anything" in place of a code that was
        // checked. The mismatched pair is stopped by the repeat-password toast; the matching pair
        // gets past that and is refused with the expired-verification toast, leaving the screen
        // open.
        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, new Intent().putExtras(extras)).setup().get();
        setPassword(setPwd, "abc789", "abc780");
        assertEquals(setPwd.getString(R.string.login_repassword_notequal), ShadowToast.getTextOfLatestToast());
        setPassword(setPwd, "abc789", "abc789");
        assertEquals("验证已过期，请重新获取验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(setPwd.isFinishing());
    }

    @Test
    public void phoneBoundFromSettings() {
        String token = TestBackend.signIn("13800000002", "654321");
        SettingActivity settings = settings();
        settings.findViewById(R.id.tvBindPhone).performClick();
        CheckMobileActivity check = TestBackend.next(settings, CheckMobileActivity.class);

        verify(check, "13900000009");
        // Binding from settings stays on the check screen: nothing else is started and the screen
        // does not finish.
        assertNull(shadowOf(check).getNextStartedActivity());
        assertFalse(check.isFinishing());
        // The new phone is read back both from mine/setting and from a freshly opened
        // SettingActivity, which shows it with a leading plus.
        assertEquals("13900000009", TestBackend.call("mine/setting", token).getAsJsonObject("resultData").get("phone").getAsString());
        assertEquals("+13900000009", ((TextView) settings().findViewById(R.id.tvPhone)).getText().toString());
    }

    @Test
    public void signInCheckLeadsByWhatThePhoneHas() {
        CheckMobileActivity known = check(4);
        verify(known, "13800000001");
        // With key_type 4 and a phone that already has an account, MainActivity is started and the
        // check screen finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(known).getNextStartedActivity().getComponent().getClassName());
        assertTrue(known.isFinishing());

        CheckMobileActivity fresh = check(6);
        verify(fresh, "13900000008");
        // With key_type 6 and a new phone, a password is set next. After that
        // UpdateUserInfoActivity opens with key_type 1, and the stored token and phone belong to
        // the new account, as mall/info answering 200 shows.
        SetPwdActivity setPwd = TestBackend.next(fresh, SetPwdActivity.class);
        setPassword(setPwd, "pw1234", "pw1234");
        Intent info = shadowOf(setPwd).getNextStartedActivity();
        assertEquals(UpdateUserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(1, info.getIntExtra("key_type", 0));
        assertEquals(200, TestBackend.call("mall/info", UserUtils.getUserToken()).get("code").getAsInt());
        assertEquals("13900000008", UserUtils.getUserPhone());
    }
}
