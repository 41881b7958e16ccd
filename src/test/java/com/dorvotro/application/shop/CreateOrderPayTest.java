/*
 * Drives the order form and the pay screen with Robolectric against TestBackend, which setUp
 * resets to Shop.DATA so each test starts from the same orders, carts and accounts. Each test
 * signs in, opens a screen through open with an order or item id under key_id, taps views, calls
 * settle after steps that reach the backend, and checks screen text, toasts and the next started
 * activity. Outcomes are also read back from the backend's order detail, cart and account
 * endpoints using the token that signIn returns.
 */
package com.dorvotro.application.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.AddressListActivity;
import com.dorvotro.application.ui.CreateOrderActivity;
import com.dorvotro.application.ui.PayTypeActivity;
import com.dorvotro.application.ui.RefundSuccessActivity;
import com.google.gson.JsonObject;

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

/** CreateOrderActivity as the cart opens it, and PayTypeActivity as the order opens it. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderPayTest {

    @Before
    public void setUp() {
        TestBackend.reset(Shop.DATA);
    }

    @Test
    public void orderFromTheChosenItemsGoesToAPickedAddressAndEmptiesThem() {
        String token = TestBackend.signIn("13900000001", "111111");
        // key_id carries the two comma-joined ids "1,2", and the form shows one row for each of
        // them, hence two children in llItemInfo.
        CreateOrderActivity order = open(CreateOrderActivity.class, "1,2");
        assertEquals(2, ((LinearLayout) order.findViewById(R.id.llItemInfo)).getChildCount());
        assertEquals("钱一", text(order, R.id.tvUserName));
        assertEquals("共5件", text(order, R.id.tvNumInfo));
        assertEquals("-￥4.00", text(order, R.id.tvDiscount));
        assertEquals("￥564.00", text(order, R.id.tvTotalPrice));
        order.findViewById(R.id.chkYes).performClick();
        // 597.84 is exactly 564.00 × 1.06, so ticking 是 raises the total by that ratio.
        assertEquals("￥597.84", text(order, R.id.tvTotalPrice));
        // Tapping 是 again unticks it: 否 is ticked, and the total and the order are untaxed.
        order.findViewById(R.id.chkYes).performClick();
        assertTrue(((CheckBox) order.findViewById(R.id.chkNo)).isChecked());
        assertEquals("￥564.00", text(order, R.id.tvTotalPrice));
        // Tapping the ticked 否 unticks it in turn: 是 is ticked and the total taxed.
        order.findViewById(R.id.chkNo).performClick();
        assertTrue(((CheckBox) order.findViewById(R.id.chkYes)).isChecked());
        assertEquals("￥597.84", text(order, R.id.tvTotalPrice));
        // This tap ticks 否 again, so the order is submitted untaxed; the 564.00 on the pay screen
        // and isBill 0 below both depend on it.
        order.findViewById(R.id.chkNo).performClick();

        // The address list is started for a result, and Robolectric does not pass that result back
        // by itself, so receiveResult hands the picked row's result intent to the order form.
        order.findViewById(R.id.tvAddressInfo).performClick();
        AddressListActivity addresses = TestBackend.next(order, AddressListActivity.class);
        // Row index 1 picks the second address, whose name and street the form then shows.
        Shop.row(Shop.list(addresses.getWindow().getDecorView()), 1).performClick();
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("钱一工地", text(order, R.id.tvUserName));
        assertEquals("滨江大道8号", text(order, R.id.tvAddressInfo));

        // Submitting opens the pay screen and finishes the form, so back does not return to an
        // already placed order.
        order.findViewById(R.id.tvSubmit).performClick();
        TestBackend.settle();
        PayTypeActivity pay = TestBackend.next(order, PayTypeActivity.class);
        assertTrue(order.isFinishing());
        assertEquals("￥564.00", text(pay, R.id.tvTotalPrice));
        // The pay screen's key_id is the new order's id, so this detail call reads back what the
        // submit stored.
        JsonObject made = TestBackend.call("mine/order/detail", token, "id", pay.getIntent().getStringExtra("key_id"))
                .getAsJsonObject("data");
        assertEquals("钱一工地", made.get("userName").getAsString());
        assertEquals(0, made.get("isBill").getAsInt());
        // Only the item left out of the order stays in the cart.
        assertEquals(1, TestBackend.call("mall/carts", token).getAsJsonArray("data").size());
    }

    @Test
    public void payingFromCreditLeadsToTheSuccessScreenWithTheOrderNumber() {
        String token = TestBackend.signIn("13900000001", "111111");
        // The pay screen is opened directly on an existing order id here, without passing through
        // the order form.
        PayTypeActivity pay = open(PayTypeActivity.class, "DD202405010002");
        assertEquals("￥300.00", text(pay, R.id.tvTotalPrice));
        assertEquals("白条支付（可用额度：¥5000.00）", text(pay, R.id.tvWhitePay));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rlCashPay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rlAlipay).getVisibility());

        // Credit is the one chosen when the user has it, and it shows as chosen.
        assertTrue(((RadioButton) pay.findViewById(R.id.radWhite)).isChecked());
        pay.findViewById(R.id.btnConfirm).performClick();
        TestBackend.settle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        RefundSuccessActivity done = TestBackend.next(pay, RefundSuccessActivity.class);
        assertEquals("订单号：DD202405010002", text(done, R.id.tvOrderNo));
        // After credit payment the order has status "2" and paytype 1.
        JsonObject paid = TestBackend.call("mine/order/detail", token, "id", "DD202405010002").getAsJsonObject("data");
        assertEquals("2", paid.get("status").getAsString());
        assertEquals(1, paid.get("paytype").getAsInt());
        // 5000 of available credit less the 300.00 order leaves 4700 in remian.
        assertEquals(4700, TestBackend.call("mine/myaccount", token).getAsJsonObject("data").get("remian").getAsInt());
    }

    @Test
    public void orderWithoutAddressIsRefused() {
        TestBackend.signIn("13900000002", "222222");
        // This user has no address, so tvUserName shows the add-address prompt in place of a name.
        CreateOrderActivity order = open(CreateOrderActivity.class, "4");
        assertEquals("请添加收货地址", text(order, R.id.tvUserName));
        order.findViewById(R.id.tvSubmit).performClick();
        TestBackend.settle();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        // The refusal shows only a toast: no next screen is started and the form stays open.
        assertNull(shadowOf(order).getNextStartedActivity());
        assertFalse(order.isFinishing());
    }

    @Test
    public void choicesMadeWhileTheOrderCannotLoadAreKept() {
        TestBackend.signIn("13900000001", "111111");
        // Going offline before open makes the form's loads fail, yet the delivery picker and the
        // tick must still respond.
        TestBackend.offline();
        CreateOrderActivity order = open(CreateOrderActivity.class, "1,2");
        order.findViewById(R.id.tvDeliveryType).performClick();
        Shop.pick(1);
        assertEquals("自提", text(order, R.id.tvDeliveryType));
        order.findViewById(R.id.chkYes).performClick();
        assertTrue(((CheckBox) order.findViewById(R.id.chkYes)).isChecked());
        // Online is restored before the test ends.
        TestBackend.online();
    }

    @Test
    public void shortBalanceIsRefusedAndAlipayLeavesTheOrderUnpaid() {
        String token = TestBackend.signIn("13900000002", "222222");
        PayTypeActivity pay = open(PayTypeActivity.class, "DD202405010001");
        // No credit line: only the balance (chosen) and Alipay are offered.
        assertEquals(View.GONE, pay.findViewById(R.id.rlWhitePay).getVisibility());
        // With the balance chosen, confirming is refused with 余额不足.
        pay.findViewById(R.id.btnConfirm).performClick();
        TestBackend.settle();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.radAlipay).performClick();
        pay.findViewById(R.id.btnConfirm).performClick();
        // await waits until the Alipay failure toast appears; afterwards no screen is started and
        // the order keeps status "1".
        TestBackend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("1", TestBackend.call("mine/order/detail", token, "id", "DD202405010001")
                .getAsJsonObject("data").get("status").getAsString());
    }

    /**
     * Builds the activity through its full setup with id under key_id, then settles before
     * returning, so callers read the loaded screen.
     */
    private static <T extends Activity> T open(Class<T> type, String id) {
        T a = Robolectric.buildActivity(type, new Intent().putExtra("key_id", id)).setup().get();
        TestBackend.settle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
