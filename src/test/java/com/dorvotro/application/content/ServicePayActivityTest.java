/*
 * Tests ServicePayActivity paying a reward's earnest money from the balance, by WeChat and by
 * Alipay, and what back does when key_type is absent. Each test signs in itself: 13800000001 holds
 * 500 and 13800000002 holds 20. The pay helper opens the screen, taps 立即支付, picks a way in the
 * popup and settles. After each attempt, balance() reads the wallet from the backend.
 */
package com.dorvotro.application.content;

import android.content.Intent;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.RewardDetailActivity;
import com.dorvotro.application.ui.ServicePayActivity;
import com.dorvotro.application.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ServicePayActivity: paying a reward's earnest money, as UserRewardDetailActivity opens it (key_type 1). */
@RunWith(RobolectricTestRunner.class)
public class ServicePayActivityTest {

    @Before
    public void setUp() {
        // No sign-in here, because each test picks its own account.
        TestBackend.reset("/issue6-data.json");
    }

    private static double balance() {
        // Reads availableBalance from the backend's wallet call with the current token, so it
        // reflects what was stored, not what the screen shows.
        return TestBackend.call("wallet", UserUtils.getUserToken()).getAsJsonObject("data").get("availableBalance").getAsDouble();
    }

    private static ServicePayActivity pay(int contentId, String price, int way) {
        // key_value carries the price as a string; key_type 1 marks the payment as a reward's
        // earnest money.
        ServicePayActivity a = Screens.open(ServicePayActivity.class, "key_id", contentId, "key_value", price, "key_type", 1);
        Screens.tap(a, "立即支付");
        Screens.popup().findViewById(way).performClick();
        TestBackend.settle();
        return a;
    }

    @Test
    public void paysFromTheBalance() {
        TestBackend.signIn("13800000001", "123456");
        ServicePayActivity a = Screens.open(ServicePayActivity.class, "key_id", 2, "key_value", "50", "key_type", 1);
        // The price appears as passed, 50 with no decimals.
        assertEquals("支付金额：￥50", ((TextView) a.findViewById(R.id.tvPayPrice)).getText().toString());
        assertEquals("悬赏金额支付后由平台代管，对方完成服务后转给对方", ((TextView) a.findViewById(R.id.tvTips)).getText().toString());
        a = pay(2, "50", R.id.tvAccount);
        assertEquals("支付成功", Screens.toast());
        assertTrue(a.isFinishing());
        // 500 minus the 50 paid leaves 450.
        assertEquals(450.0, balance(), 0.001);
        RewardDetailActivity detail = Screens.open(RewardDetailActivity.class, "key_id", 2);
        // Paying is what turns the reward's text to the paid form.
        assertEquals("(已交付诚意金)", ((TextView) detail.findViewById(R.id.tvPay)).getText().toString());
    }

    @Test
    public void shortBalanceIsRefused() {
        TestBackend.signIn("13800000002", "654321");
        // Account 13800000002 holds 20 against a price of 100, so the payment is refused, the
        // screen stays open and the balance stays at 20.
        ServicePayActivity a = pay(3, "100", R.id.tvAccount);
        assertEquals("余额不足", Screens.toast());
        assertFalse(a.isFinishing());
        assertEquals(20.0, balance(), 0.001);
    }

    @Test
    public void alipayAndWeChatLeaveItUnpaid() {
        TestBackend.signIn("13800000001", "123456");
        ServicePayActivity a = pay(2, "50", R.id.tvWeChat);
        assertEquals("没有安装微信", Screens.toast());
        a = pay(2, "50", R.id.tvAlipay);
        // Alipay's failure toast arrives asynchronously, so the test polls for it.
        TestBackend.await(() -> "支付失败".equals(Screens.toast()));
        assertFalse(a.isFinishing());
        // Neither way charged anything, so the balance stays at 500.
        assertEquals(500.0, balance(), 0.001);
    }

    @Test
    public void leavingAPayOpenedWithoutTypeGoesToTheRewardDetail() {
        TestBackend.signIn("13800000001", "123456");
        ServicePayActivity a = Screens.open(ServicePayActivity.class, "key_id", 2, "key_value", "50");
        // Without key_type the screen shows the tip for a direct reward that cannot be refunded.
        assertEquals("打赏金额支付后将直接转给对方，不支持退款", ((TextView) a.findViewById(R.id.tvTips)).getText().toString());
        // Back does not simply close: it opens the reward detail for the same key_id and finishes
        // the pay screen.
        a.onBackPressed();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RewardDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("key_id", 0));
        assertTrue(a.isFinishing());
    }
}
