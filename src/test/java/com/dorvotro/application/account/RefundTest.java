/*
 * Drives the refund screens against TestBackend, which is seeded from a fixture before each test
 * with one account signed in. The refund list's tabs and its cancel button are checked row by row.
 * A new refund goes through RefundProductListActivity: products are checked, a reason is picked on
 * a dialog wheel, and the confirm press ends in RefundSuccessActivity. After each screen action
 * the tests call TestBackend.settle before asserting. They read the server's side back through
 * mine/backbill to prove that a change was stored and not only shown.
 */
package com.dorvotro.application.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.RefundListActivity;
import com.dorvotro.application.ui.RefundProductListActivity;
import com.dorvotro.application.ui.RefundSuccessActivity;
import com.dorvotro.application.widgets.pull.PullRecycler;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dorvotro.application.account.Screen.click;
import static com.dorvotro.application.account.Screen.offered;
import static com.dorvotro.application.account.Screen.pick;
import static com.dorvotro.application.account.Screen.row;
import static com.dorvotro.application.account.Screen.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refund orders by status, and a new refund: products of delivered orders and a reason. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    /**
     * Set in setUp and used for the direct server calls that read refunds or make one outside the
     * screen.
     */
    private String token;

    /**
     * Each test starts from the same fixture, so counts such as the two refunds and the three
     * products hold in every test.
     */
    @Before
    public void setUp() {
        TestBackend.reset("/issue5-data.json");
        token = TestBackend.signIn("13800000001", "123456");
    }

    /**
     * Counts the adapter's items, so rows laid out off screen count too. Screen.list first lays
     * the list out 1080 by 4000 px, so the rows exist for row() as well.
     */
    private int rows(android.app.Activity list) {
        return Screen.list(list).getAdapter().getItemCount();
    }

    /**
     * The newest refund comes first: the tests read the one they just made at index 0, and the
     * success screen's order number is checked against it.
     */
    private JsonArray refunds() {
        return TestBackend.call("mine/backbill", token, "status", "3").getAsJsonArray("data");
    }

    /**
     * Builds a fresh screen on each call, so calling it again after a refund, as the second test
     * does at its end, shows what the server now offers.
     */
    private RefundProductListActivity openProducts() {
        RefundProductListActivity products = Robolectric.buildActivity(RefundProductListActivity.class,
                new Intent()).setup().get();
        TestBackend.settle();
        return products;
    }

    @Test
    public void listsRefundsByStatusAndCancelsAWaitingOne() {
        RefundListActivity list = Robolectric.buildActivity(RefundListActivity.class, new Intent()).setup().get();
        TestBackend.settle();
        // Both fixture refunds show under the default tab.
        assertEquals(2, rows(list));
        View waiting = row(list, 0);
        assertEquals("订单号：TH0001", text(waiting, R.id.tvOrderNo));
        assertEquals("商品破损", text(waiting, R.id.tvRefundReason));
        assertEquals("共1件商品", text(waiting, R.id.tvTotalNum));
        assertEquals("合计：￥40.0", text(waiting, R.id.tvTotalPrice));
        // Only the waiting refund carries the action bar with its cancel button; row 1 has none.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.llAction).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.llAction).getVisibility());

        // The tvRefuse tab keeps only the second refund.
        click(list.findViewById(R.id.tvRefuse));
        assertEquals(1, rows(list));
        assertEquals("订单号：TH0002", text(row(list, 0), R.id.tvOrderNo));
        // None is refunded yet: no row of another tab stays on screen.
        RecyclerView rv = Screen.list(list);
        // The child count, not the adapter's item count, is checked, so a row still drawn from the
        // previous tab fails the test.
        click(list.findViewById(R.id.tvRefund));
        assertEquals(0, rv.getChildCount());
        // Back on the tvAll tab, row 0 is the waiting refund, the only one with a cancel button.
        click(list.findViewById(R.id.tvAll));
        click(row(list, 0).findViewById(R.id.btnCancle));
        assertEquals(1, rows(list));
        // The server count drops from 2 to 1, so the cancel reached the server and did not only
        // hide the row.
        assertEquals(1, refunds().size());

        // The toolbar's right title opens the product list for a new refund.
        list.findViewById(R.id.toolbar_right_title).performClick();
        TestBackend.next(list, RefundProductListActivity.class);
    }

    @Test
    public void returnsChosenProductsForAReason() {
        RefundProductListActivity products = openProducts();
        // Three products come from the fixture, and row 2 starts at its whole quantity of 4.
        assertEquals(3, rows(products));
        assertEquals("饰面板", text(row(products, 0), R.id.tvName));
        assertEquals("4", text(row(products, 2), R.id.etNum));
        assertEquals("￥1308", text(products.getWindow().getDecorView(), R.id.tvTotalPrice));

        ((CheckBox) row(products, 2).findViewById(R.id.chkItem)).setChecked(true);
        // The wheel puts a prompt at index 0 before the reasons, so pick(2) chooses the second
        // reason, which the stored refund's reason confirms below.
        click(products.findViewById(R.id.tvReason));
        assertArrayEquals(new String[]{"请选择您的退货原因", "商品破损", "规格不符"}, offered());
        pick(2);
        click(products.findViewById(R.id.tvConfirmRefund));

        // Confirming finishes the screen with RESULT_OK and opens the success screen.
        assertTrue(products.isFinishing());
        // The refund list that opened it reloads on RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(products).getResultCode());
        RefundSuccessActivity done = TestBackend.next(products, RefundSuccessActivity.class);
        String code = refunds().get(0).getAsJsonObject().get("code").getAsString();
        assertEquals("订单号：" + code, text(done.getWindow().getDecorView(), R.id.tvOrderNo));
        assertEquals("规格不符", refunds().get(0).getAsJsonObject().get("reason").getAsString());
        // The two fixture refunds plus this one make three.
        assertEquals(3, refunds().size());
        // What is now in a refund can no longer be chosen.
        assertEquals(2, rows(openProducts()));
    }

    @Test
    public void aReasonAndAProductAreNeededAndTheServersRefusalIsShown() {
        RefundProductListActivity products = openProducts();
        click(products.findViewById(R.id.tvConfirmRefund));
        // With neither a reason nor a product chosen, the reason message comes first, so the
        // reason is checked before the products.
        assertEquals("请选择您退货的原因", ShadowToast.getTextOfLatestToast());
        // The prompt at the top of the picker is no reason either.
        ((CheckBox) row(products, 2).findViewById(R.id.chkItem)).setChecked(true);
        click(products.findViewById(R.id.tvReason));
        pick(0);
        click(products.findViewById(R.id.tvConfirmRefund));
        assertEquals("请选择您退货的原因", ShadowToast.getTextOfLatestToast());
        ((CheckBox) row(products, 2).findViewById(R.id.chkItem)).setChecked(false);
        click(products.findViewById(R.id.tvReason));
        // With a real reason and no product checked, the product message shows instead.
        pick(1);
        click(products.findViewById(R.id.tvConfirmRefund));
        assertEquals("请选择要退货的商品", ShadowToast.getTextOfLatestToast());

        // Meanwhile the same products went into a refund from elsewhere.
        TestBackend.call("mine/back", token, "reason", "商品破损", "back", "[{\"specId\":6,\"num\":4}]");
        ((CheckBox) row(products, 2).findViewById(R.id.chkItem)).setChecked(true);
        // The reason from pick(1) still holds, so only the server can refuse here: the 4 that row
        // 2 asks for is already in the refund made just above.
        click(products.findViewById(R.id.tvConfirmRefund));
        assertEquals("退货数量超出可退数量", ShadowToast.getTextOfLatestToast());
        // Refused, the screen stays open and starts nothing.
        assertFalse(products.isFinishing());
        assertNull(shadowOf(products).getNextStartedActivity());
    }

    @Test
    public void theChosenQuantityIsReturned() {
        RefundProductListActivity products = openProducts();
        // Row 2 starts at 4; emptied and then pressed twice it reads 2, not 6.
        View line = row(products, 2);
        // An emptied field counts from 0.
        ((EditText) line.findViewById(R.id.etNum)).setText("");
        click(line.findViewById(R.id.tvPlus));
        click(line.findViewById(R.id.tvPlus));
        assertEquals("2", text(line, R.id.etNum));
        ((CheckBox) line.findViewById(R.id.chkItem)).setChecked(true);
        click(products.findViewById(R.id.tvReason));
        pick(1);
        click(products.findViewById(R.id.tvConfirmRefund));
        // The refund records 2, the chosen quantity, rather than the row's whole 4.
        assertEquals(2, refunds().get(0).getAsJsonObject().getAsJsonArray("billResponses")
                .get(0).getAsJsonObject().get("num").getAsInt());
    }

    @Test
    public void aReusedRowKeepsEachProductsChoice() {
        RefundProductListActivity products = openProducts();
        ((CheckBox) row(products, 0).findViewById(R.id.chkItem)).setChecked(true);
        // Shown one row high, as in a longer list, the row scrolled away shows the next product.
        RecyclerView rv = Screen.list(products);
        // h is one row's height, measured while row() still had the list laid out 4000 px high.
        int h = rv.getChildAt(0).getHeight();
        // With no view cache, a row scrolled out is recycled at once and bound to another product.
        rv.setItemViewCacheSize(0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, h);
        // Scrolling two row heights in a list one row high brings row 2 into the only slot, so the
        // holder that showed the checked row 0 now shows another product.
        rv.scrollBy(0, h * 2);
        // The list is not passed through Screen.list again, which would lay it out 4000 px high
        // once more.
        click(products.findViewById(R.id.tvReason));
        pick(1);
        click(products.findViewById(R.id.tvConfirmRefund));
        // Row 0's product is what was refunded, so the check followed the product and not the
        // reused row.
        assertEquals("饰面板", refunds().get(0).getAsJsonObject().getAsJsonArray("billResponses")
                .get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aPullShowsWhatIsLeftToReturn() {
        RefundProductListActivity products = openProducts();
        PullRecycler pull = (PullRecycler) products.findViewById(R.id.pullRecycler);
        // 生态板 went into a refund from elsewhere.
        TestBackend.call("mine/back", token, "reason", "商品破损", "back", "[{\"specId\":5,\"num\":2}]");
        // onRefresh reloads the list as a pull would.
        pull.onRefresh();
        TestBackend.settle();
        // The row that showed it now shows 刨花板 at its own whole quantity.
        assertEquals("刨花板", text(row(products, 1), R.id.tvName));
        // The 4 matches what row 2 offered at first, so the quantity field was rebound with the
        // row rather than kept from the product the row showed before.
        assertEquals("4", text(row(products, 1), R.id.etNum));

        // And then the rest: no row stays on screen, and the total is nought.
        TestBackend.call("mine/back", token, "reason", "商品破损", "back", "[{\"specId\":4,\"num\":6},{\"specId\":6,\"num\":4}]");
        // rv is laid out with its rows before the refresh, so any row still drawn after the list
        // empties is counted.
        RecyclerView rv = Screen.list(products);
        pull.onRefresh();
        TestBackend.settle();
        assertEquals(0, rv.getChildCount());
        // With nothing left, the total reads ￥0.
        assertEquals("￥0", text(products.getWindow().getDecorView(), R.id.tvTotalPrice));
    }
}
