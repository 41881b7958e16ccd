/*
 * Tests ThirdPartLoginActivity, which starts a WeChat or Alipay login by its LoginType extra, and
 * WXEntryActivity, which takes WeChat's answer. Each failing login path ends with the activity
 * finishing as RESULT_CANCELED, and where a message is shown it is read as the latest toast.
 * WXEntryActivity is given SendAuth responses directly through onResp. The broadcasts it sends are
 * read from the application's shadow.
 */
package com.dorvotro.application.settings;

import android.app.Activity;
import android.content.Intent;

import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.ThirdPartLoginActivity;
import com.dorvotro.application.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ThirdPartLoginActivity with WXEntryActivity: WeChat (real SDK, no WeChat app) and Alipay (refused). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartLoginActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    private static ThirdPartLoginActivity start(int loginType) {
        return Robolectric.buildActivity(ThirdPartLoginActivity.class,
                new Intent().putExtra("LoginType", loginType)).setup().get();
    }

    @Test
    public void wechatLoginWithoutWechatApp() {
        ThirdPartLoginActivity a = start(ThirdPartLoginActivity.LOGIN_TYPE_WX);
        // With no WeChat app installed, the not-installed toast appears and the screen finishes
        // during setup.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void wechatAnswersRelayedAsLoginBroadcasts() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        // An intent with no WeChat data still leaves the entry screen open until a response comes.
        assertFalse(entry.isFinishing());

        SendAuth.Resp granted = new SendAuth.Resp();
        // A granted response carries the code; the denied one sets no code.
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "wx-code-1";
        entry.onResp(granted);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(denied);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Each response, granted or denied, becomes one broadcast, so two responses give two
        // broadcasts in that order.
        assertEquals(2, sent.size());
        assertEquals("WXLogin", sent.get(0).getAction());
        assertEquals("wx-code-1", sent.get(0).getStringExtra("code"));
        // The broadcast names the app's own package, and carries a code only when access was
        // granted.
        assertEquals(entry.getPackageName(), sent.get(0).getPackage());
        assertNull(sent.get(1).getStringExtra("code"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void alipayLoginRefused() {
        ThirdPartLoginActivity a = start(ThirdPartLoginActivity.LOGIN_TYPE_ALIPAY);
        // The Alipay path ends asynchronously, so the test waits until the activity is finishing
        // before reading the toast.
        TestBackend.await(a::isFinishing);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void alipayLoginEndsWhenItsAuthInfoCannotBeFetched() {
        // The backend is offline only while the activity starts and settles, so the auth info
        // request fails. The screen still finishes as cancelled.
        TestBackend.offline();
        ThirdPartLoginActivity a = start(ThirdPartLoginActivity.LOGIN_TYPE_ALIPAY);
        TestBackend.settle();
        TestBackend.online();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
