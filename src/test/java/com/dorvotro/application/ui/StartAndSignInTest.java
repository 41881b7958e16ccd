/*
 * Tests the start and sign-in screens against TestBackend, with SmsCodes keeping the codes the
 * backend sends out. Welcome moves to Login after one second. Login either opens Main or shows an
 * error for each mistake, and a stored token skips Login only when the profile is complete.
 * Register and forgotten password both take a phone number and its issued code and change the
 * accounts that later logins check. The tests drive the screens by typing into fields and
 * clicking, then check toasts, finishing screens and the next activity started, and ask the
 * backend directly whether accounts and passwords changed.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.SmsCodes;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and sign-in: Welcome, Login, Register (with its agreement), forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    @Before
    public void setUp() {
        // Codes are cleared so each test only reads codes issued during that test.
        TestBackend.reset();
        SmsCodes.clear();
    }

    private static LoginActivity startAtLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Moves the main looper forward one second, the welcome screen's delay, so it has gone on
        // to Login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(welcome.isFinishing());
        return TestBackend.next(welcome, LoginActivity.class);
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void login(LoginActivity login, String phone, String password) {
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPwd, password);
        login.findViewById(R.id.btnLogin).performClick();
        TestBackend.settle();
    }

    @Test
    public void welcomeLeadsToLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // At 900 ms nothing has started yet; after 100 ms more, 1000 in all, Welcome finishes and
        // opens Login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(welcome.isFinishing());
        LoginActivity login = TestBackend.next(welcome, LoginActivity.class);
        // Login is recognised by its phone-number hint being visible.
        assertTrue(TestBackend.visibleText(login.getWindow().getDecorView()).contains("请输入手机号"));
    }

    @Test
    public void loginWithRegisteredPhoneOpensMain() {
        LoginActivity login = startAtLogin();
        login(login, "13800000001", "123456");
        assertTrue(login.isFinishing());
        TestBackend.next(login, MainActivity.class);
        // Login stores the complete flag (1) and the phone number along with the token.
        assertEquals(1, UserUtils.getComplete());
        assertEquals("13800000001", UserUtils.getUserPhone());
        // The stored token is one the stand-in accepts.
        assertEquals(200, TestBackend.call("mine/info", UserUtils.getUserToken()).get("code").getAsInt());
    }

    @Test
    public void loginMistakesShowTheirMessage() {
        LoginActivity login = startAtLogin();
        // Each mistake is shown with its own message, and the checks go phone, then password, then
        // the backend's answer.
        login(login, "", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A password of only spaces counts as missing, so blanks are trimmed before the check.
        login(login, "13800000001", "  ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login(login, "13800000001", "wrong");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        login(login, "13999999999", "123456");
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // After failed logins no token is stored; the stored token stays "".
        assertEquals("", UserUtils.getUserToken());
    }

    @Test
    public void storedTokenSkipsLoginOnlyWhenComplete() {
        // Signing in through the backend stores a token before Welcome starts.
        TestBackend.signIn("13800000001", "123456");
        LoginActivity login = startAtLogin();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A token whose profile is not complete is dropped, and Login stays.
        UserUtils.setComlete(0);
        login = startAtLogin();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", UserUtils.getUserToken());
    }

    @Test
    public void registerWithTheIssuedCodeThenLogin() {
        LoginActivity login = startAtLogin();
        login.findViewById(R.id.btnRegister).performClick();
        RegisterActivity reg = TestBackend.next(login, RegisterActivity.class);
        type(reg, R.id.etPhone, "13900000009");
        reg.findViewById(R.id.tvGetCode).performClick();
        TestBackend.settle();
        // Once a code is issued, the get-code button is disabled.
        assertFalse(reg.findViewById(R.id.tvGetCode).isEnabled());
        type(reg, R.id.etUserName, "新用户");
        // SmsCodes.of returns the code the backend issued to this phone.
        type(reg, R.id.etCode, SmsCodes.of("13900000009"));
        type(reg, R.id.etPwd, "pass99");
        ((CheckBox) reg.findViewById(R.id.rbAgree)).setChecked(true);
        reg.findViewById(R.id.btnRegister).performClick();
        TestBackend.settle();
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        // After registering, only the register screen closes; the user logs in on the Login screen
        // still below it.
        assertTrue(reg.isFinishing());

        login(login, "13900000009", "pass99");
        TestBackend.next(login, MainActivity.class);
    }

    @Test
    public void registerMistakesShowTheirMessage() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A phone that already has an account gets no code, and the button stays usable.
        type(reg, R.id.etPhone, "13800000001");
        reg.findViewById(R.id.tvGetCode).performClick();
        TestBackend.settle();
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        // When no code is sent, the button stays enabled so the user can try again.
        assertTrue(reg.findViewById(R.id.tvGetCode).isEnabled());

        type(reg, R.id.etPhone, "13900000009");
        reg.findViewById(R.id.tvGetCode).performClick();
        TestBackend.settle();
        type(reg, R.id.etCode, SmsCodes.of("13900000009"));
        type(reg, R.id.etPwd, "pass99");
        reg.findViewById(R.id.btnRegister).performClick();
        // The user-name and agreement checks happen before any backend call, so their toasts show
        // without settle.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etUserName, "新用户");
        reg.findViewById(R.id.btnRegister).performClick();
        assertEquals("请先阅读并同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.rbAgree)).setChecked(true);
        // Picks a code that surely differs from the one issued: 111111 if the issued code is
        // 000000, otherwise 000000.
        type(reg, R.id.etCode, "000000".equals(SmsCodes.of("13900000009")) ? "111111" : "000000");
        reg.findViewById(R.id.btnRegister).performClick();
        TestBackend.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        // Logging in with the new details still answers 用户不存在, so no account was created.
        assertEquals("用户不存在", TestBackend.call("mine/login", null, "name", "13900000009", "password", "pass99").get("msg").getAsString());
    }

    @Test
    public void agreementsOpenInLocalWebScreen() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.tvAgree).performClick();
        CommonLocalWebActivity web = TestBackend.next(reg, CommonLocalWebActivity.class);
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        // The two agreements are loaded from the app's assets under the file names protocl.html
        // and protocl2.html.
        assertEquals("file:///android_asset/protocl.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        reg.findViewById(R.id.tvAgree2).performClick();
        web = TestBackend.next(reg, CommonLocalWebActivity.class);
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("file:///android_asset/protocl2.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void agreementClosedBeforeItFinishesLoading() {
        String url = "file:///android_asset/protocl.html";
        ActivityController<CommonLocalWebActivity> c = Robolectric.buildActivity(CommonLocalWebActivity.class,
                new Intent().putExtra("key_url", url)).setup();
        WebView web = c.get().findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page is started, the screen is taken through pause, stop and destroy, and only then
        // does the page finish; the late callback must not stop the screen ending up destroyed.
        client.onPageStarted(web, url, null);
        c.pause().stop().destroy();
        client.onPageFinished(web, url);
        assertTrue(c.get().isDestroyed());
    }

    @Test
    public void forgottenPasswordIsResetWithCodeAndNewOneLogsIn() {
        LoginActivity login = startAtLogin();
        login.findViewById(R.id.tvForgetPwd).performClick();
        ForgetPwdActivity forget = TestBackend.next(login, ForgetPwdActivity.class);
        type(forget, R.id.etPhone, "13800000002");
        forget.findViewById(R.id.tvGetCode).performClick();
        TestBackend.settle();
        type(forget, R.id.etCode, SmsCodes.of("13800000002"));
        type(forget, R.id.etPwd, "newpw1");
        forget.findViewById(R.id.btnResetPwd).performClick();
        TestBackend.settle();
        assertTrue(forget.isFinishing());

        // The old password is refused once the reset is done.
        login(login, "13800000002", "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        login(login, "13800000002", "newpw1");
        TestBackend.next(login, MainActivity.class);
    }

    @Test
    public void forgottenPasswordMistakesShowTheirMessage() {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.etPhone, "13999999999");
        forget.findViewById(R.id.tvGetCode).performClick();
        TestBackend.settle();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.findViewById(R.id.tvGetCode).isEnabled());

        type(forget, R.id.etPhone, "13800000002");
        forget.findViewById(R.id.tvGetCode).performClick();
        TestBackend.settle();
        forget.findViewById(R.id.btnResetPwd).performClick();
        // The reset checks the code first and then the password, both before any backend call.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.etCode, "000000".equals(SmsCodes.of("13800000002")) ? "111111" : "000000");
        forget.findViewById(R.id.btnResetPwd).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.etPwd, "newpw1");
        forget.findViewById(R.id.btnResetPwd).performClick();
        TestBackend.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
        // After the wrong code, the old password still logs in, with code 200.
        assertEquals(200, TestBackend.call("mine/login", null, "name", "13800000002", "password", "654321").get("code").getAsInt());
    }
}
