/*
 * Drives account binding from the settings page. The first screen takes an account and a real name
 * and starts the second screen with them as extras. The second screen asks for a code for the
 * signed-in account. key_type picks Alipay (1) or WeChat (2), which sets the titles and prompts.
 */
package com.dorvotro.application.settings;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.BindAccountFirstActivity;
import com.dorvotro.application.ui.BindAccountSecondActivity;
import com.dorvotro.application.ui.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BindAccountFirstActivity and BindAccountSecondActivity: account and real name, then the code. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        // The account signed in here is the one the second screen's tips must name.
        TestBackend.signIn("13800000001", "123456");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void alipayAccountThenCode() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestBackend.settle();
        settings.findViewById(R.id.tvBindAlipay).performClick();
        BindAccountFirstActivity first = TestBackend.next(settings, BindAccountFirstActivity.class);
        assertEquals("绑定支付宝", text(first, R.id.toolbar_title));
        assertEquals("支付宝账号", text(first, R.id.tvFirst));

        ((EditText) first.findViewById(R.id.etAccount)).setText("zhang@example.com");
        ((EditText) first.findViewById(R.id.etName)).setText("张三");
        first.findViewById(R.id.btnSubmit).performClick();
        // peekNextStartedActivity reads the intent without taking it, so TestBackend.next below
        // still finds it.
        Intent toSecond = shadowOf(first).peekNextStartedActivity();
        assertEquals(1, toSecond.getIntExtra("key_type", 0));
        assertEquals("张三", toSecond.getStringExtra("key_name"));
        assertEquals("zhang@example.com", toSecond.getStringExtra("key_value"));
        BindAccountSecondActivity second = TestBackend.next(first, BindAccountSecondActivity.class);
        // The tips include the account used to sign in during setUp.
        assertTrue(text(second, R.id.tvTips).contains("13800000001"));

        second.findViewById(R.id.tvGetCode).performClick();
        // Asking for a code only shows a toast here; no code value is checked.
        assertEquals("获取验证码", ShadowToast.getTextOfLatestToast());
        second.findViewById(R.id.btnSure).performClick();
        // Confirming with no code shows the bindphone_code string, compared through resources
        // rather than as literal text.
        assertEquals(second.getString(R.string.bindphone_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatEmptyFieldsAskForThemInTurn() {
        BindAccountFirstActivity first = Robolectric.buildActivity(BindAccountFirstActivity.class,
                new Intent().putExtra("key_type", 2)).setup().get();
        assertEquals("绑定微信", text(first, R.id.toolbar_title));
        // An empty submit asks for the account first; with the account filled it asks for the real
        // name.
        first.findViewById(R.id.btnSubmit).performClick();
        assertEquals("微信账号", ShadowToast.getTextOfLatestToast());
        ((EditText) first.findViewById(R.id.etAccount)).setText("wx_zhang");
        first.findViewById(R.id.btnSubmit).performClick();
        assertEquals("微信实名姓名", ShadowToast.getTextOfLatestToast());
        // Null here means neither submit got past validation to start the next screen.
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
