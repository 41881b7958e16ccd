/*
 * Covers the order list, which opens on the tab given by the key_id extra, the order detail, and
 * the pay, cancel and confirm actions. After each action the order's stored status is read back
 * from the backend through status(), and the screen is read through Screen's row and text helpers.
 * Every case starts from the issue5 data with the first user signed in.
 */
package com.dorvotro.application.account;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.OrderListActivity;
import com.dorvotro.application.ui.PayTypeActivity;
import com.dorvotro.application.ui.UserOrderDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dorvotro.application.account.Screen.click;
import static com.dorvotro.application.account.Screen.row;
import static com.dorvotro.application.account.Screen.text;
import static org.junit.Assert.assertEquals;

/** The order list by status tab, the order detail, and the actions each status offers. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private String token;

    @Before
    public void setUp() {
        TestBackend.reset("/issue5-data.json");
        token = TestBackend.signIn("13800000001", "123456");
    }

    /**
     * The tab index used here matches the profile's entries: 0 shows all orders, 1 unpaid, and 3
     * the delivered ones.
     */
    private OrderListActivity openList(int tab) {
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                new Intent().putExtra("key_id", tab)).setup().get();
        TestBackend.settle();
        return list;
    }

    private int rows(OrderListActivity list) {
        return Screen.list(list).getAdapter().getItemCount();
    }

    /**
     * Reads the order's status code as the backend stores it, passing the order number as id.
     */
    private String status(String code) {
        JsonObject o = TestBackend.call("mine/order/detail", token, "id", code).getAsJsonObject("data");
        return o.get("status").getAsString();
    }

    /**
     * Returns the view's visibility constant, so asserts compare it with View.VISIBLE or
     * View.GONE.
     */
    private int shown(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    @Test
    public void listsOrdersByTabWithTheirProductsTotalsAndActions() {
        OrderListActivity list = openList(0);
        assertEquals(4, rows(list));
        View first = row(list, 0);
        assertEquals("订单号：DD0001", text(first, R.id.tvOrderNo));
        // The first order lists two product lines, and the totals and the discount are shown with
        // their labels and currency sign.
        assertEquals(2, ((LinearLayout) first.findViewById(R.id.llItemInfo)).getChildCount());
        assertEquals("共4件商品", text(first, R.id.tvTotalNum));
        assertEquals("合计：￥425.5", text(first, R.id.tvTotalPrice));
        assertEquals("-￥6", text(first, R.id.tvDiscount));
        // Which action buttons show depends on the order's status: the unpaid first row offers pay
        // and cancel, the delivered third row offers only confirm, and the fourth hides cancel.
        assertEquals(View.VISIBLE, shown(first, R.id.btnPay));
        assertEquals(View.VISIBLE, shown(first, R.id.btnCancle));
        assertEquals(View.GONE, shown(first, R.id.btnConfirm));
        View delivered = row(list, 2);
        assertEquals(View.VISIBLE, shown(delivered, R.id.btnConfirm));
        assertEquals(View.GONE, shown(delivered, R.id.btnPay));
        assertEquals(View.GONE, shown(row(list, 3), R.id.btnCancle));

        // Tapping a status tab reloads the list in place: the unpaid tab holds 2 orders and the
        // finished tab holds 1.
        click(list.findViewById(R.id.tvUnPay));
        assertEquals(2, rows(list));
        click(list.findViewById(R.id.tvFinish));
        assertEquals(1, rows(list));
        assertEquals("订单号：DD0004", text(row(list, 0), R.id.tvOrderNo));
        // None awaits delivery: no row of another tab stays on screen.
        RecyclerView rv = Screen.list(list);
        click(list.findViewById(R.id.tvUnDelivery));
        assertEquals(0, rv.getChildCount());

        // Opened on a tab, as the profile's entries open it.
        OrderListActivity delivered3 = openList(3);
        assertEquals(1, rows(delivered3));
        assertEquals("订单号：DD0003", text(row(delivered3, 0), R.id.tvOrderNo));
    }

    @Test
    public void payCancelAndConfirmChangeTheOrder() {
        OrderListActivity list = openList(1);
        // Pay opens PayTypeActivity with the order number as key_id. Choosing cash and confirming
        // pays the order, and its stored status becomes "2".
        row(list, 0).findViewById(R.id.btnPay).performClick();
        PayTypeActivity pay = TestBackend.next(list, PayTypeActivity.class);
        assertEquals("DD0001", pay.getIntent().getStringExtra("key_id"));
        ((RadioButton) pay.findViewById(R.id.radCash)).setChecked(true);
        click(pay.findViewById(R.id.btnConfirm));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", status("DD0001"));

        // Cancel acts without leaving the list, and the second order's stored status becomes "5".
        click(row(list, 1).findViewById(R.id.btnCancle));
        assertEquals("5", status("DD0002"));
        // Reloaded: the paid and the cancelled order have both left the unpaid tab.
        assertEquals(0, rows(list));

        OrderListActivity all = openList(0);
        // Confirming the delivered order sets its status to "4", and once the list reloads, its
        // row no longer shows the confirm button.
        click(row(all, 2).findViewById(R.id.btnConfirm));
        assertEquals("4", status("DD0003"));
        assertEquals(View.GONE, shown(row(all, 2), R.id.btnConfirm));
    }

    @Test
    public void detailShowsTheOrderAndItsActions() {
        OrderListActivity list = openList(0);
        row(list, 2).performClick();
        // Tapping a row body, not a button, opens the detail for that order.
        UserOrderDetailActivity detail = TestBackend.next(list, UserOrderDetailActivity.class);
        View v = detail.getWindow().getDecorView();
        assertEquals("卖家已发货", text(v, R.id.tvOrderStatus));
        assertEquals("订单号：DD0003", text(v, R.id.tvOrderNo));
        assertEquals("陈师傅", text(v, R.id.tvDriverName));
        assertEquals(2, ((LinearLayout) v.findViewById(R.id.llItemInfo)).getChildCount());
        assertEquals("共8件", text(v, R.id.tvTotalNum));
        // The detail shows the total with two decimals and the item count as "共8件", a format
        // different from the list's.
        assertEquals("￥1140.00", text(v, R.id.tvTotalPrice));
        assertEquals("普通配送", text(v, R.id.tvDeliveryTypeValue));
        assertEquals(View.GONE, shown(v, R.id.btnPay));
        click(v.findViewById(R.id.btnConfirm));
        assertEquals("4", status("DD0003"));

        // Opened directly with an order number as key_id. For this self-pickup order the driver
        // block is hidden, pay passes the same number on, and cancel sets the status to "5".
        UserOrderDetailActivity unpaid = Robolectric.buildActivity(UserOrderDetailActivity.class,
                new Intent().putExtra("key_id", "DD0002")).setup().get();
        TestBackend.settle();
        v = unpaid.getWindow().getDecorView();
        assertEquals("待支付", text(v, R.id.tvOrderStatus));
        assertEquals("自提", text(v, R.id.tvDeliveryTypeValue));
        assertEquals(View.GONE, shown(v, R.id.llDriveInfo));
        v.findViewById(R.id.btnPay).performClick();
        assertEquals("DD0002", TestBackend.next(unpaid, PayTypeActivity.class).getIntent().getStringExtra("key_id"));
        click(v.findViewById(R.id.btnCancle));
        assertEquals("5", status("DD0002"));
    }
}
