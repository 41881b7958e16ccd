/*
 * Drives the cart tab of MainActivity against the test backend, signed in as one user whose cart
 * starts with three items, the third from another warehouse than the first. Each test clicks row
 * checkboxes, the plus and minus buttons, the delete icon and the buy button. It then reads the
 * total label, the adapter count, toasts, the backend's own cart or the next started activity.
 * Rows are fetched again through Shop.row after each change, because a reload rebinds the list and
 * an older row view may no longer hold the same position.
 */
package com.dorvotro.application.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.ShopCartFragment;
import com.dorvotro.application.ui.CreateOrderActivity;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab: its items and total, quantities, removing, settling into CreateOrderActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

    /**
     * Rebuilt in setUp for every test; cart is the fragment's root view, where every find and
     * click starts.
     */
    private MainActivity main;
    private View cart;

    @Before
    public void setUp() {
        TestBackend.reset(Shop.DATA);
        TestBackend.signIn("13900000001", "111111");
        // Tab 3 with category 0 reaches the cart through the same new-intent path the home grid
        // uses; the fragment is then found by its class's simple name used as tag.
        main = Shop.main(3, 0);
        cart = Shop.tab(main, ShopCartFragment.class).getView();
    }

    @Test
    public void checkedItemsAreTotalledChangedRemovedAndSettled() {
        RecyclerView rv = Shop.list(cart);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(Arrays.asList("E0生态板 杨木芯", "1220*2440*18mm", "￥128.0/张", "－", "2", "＋"),
                TestBackend.visibleText(Shop.row(rv, 0)));

        Shop.row(rv, 0).findViewById(R.id.chkItem).performClick();
        Shop.row(rv, 1).findViewById(R.id.chkItem).performClick();
        // 568.00 is row 0's 2 × 128.0 = 256.00 plus row 1's line, which the totals below put at 3
        // × 104.00 = 312.00.
        assertEquals("￥568.00", total());

        // Plus sends the new quantity; the reloaded cart shows it.
        Shop.row(rv, 1).findViewById(R.id.tvPlus).performClick();
        // The new quantity goes to the backend and the cart reloads in the background, so the
        // queue is drained before the row is read again.
        TestBackend.settle();
        assertEquals("4", num(Shop.row(rv, 1)));
        // The reload unchecks the rows, and "#.00" prints the empty total without its 0.
        assertEquals("￥.00", total());

        // The item from the other warehouse is removed.
        Shop.row(rv, 2).findViewById(R.id.chkItem).performClick();
        // Only row 2 is checked now, since the reload cleared rows 0 and 1, so delete removes just
        // that item.
        cart.findViewById(R.id.ivDel).performClick();
        TestBackend.settle();
        assertEquals(2, Shop.list(cart).getAdapter().getItemCount());

        cart.findViewById(R.id.rbCheckAll).performClick();
        // Lays the list out again after check-all before the total is read; 672.00 is 256.00 for
        // row 0 plus 4 × 104.00 for row 1.
        Shop.list(cart);
        assertEquals("￥672.00", total());
        cart.findViewById(R.id.tvBuy).performClick();
        TestBackend.settle();
        CreateOrderActivity order = TestBackend.next(main, CreateOrderActivity.class);
        // Both remaining items reach the order screen as ids joined by a comma.
        assertEquals("1,2", order.getIntent().getStringExtra("key_id"));
    }

    @Test
    public void nothingCheckedOrTwoWarehousesAreRefusedAndMinusStopsAtOne() {
        // With nothing checked, buy and delete each answer with their own toast at once, read
        // without settling.
        cart.findViewById(R.id.tvBuy).performClick();
        assertEquals("请选择要购买的商品", ShadowToast.getTextOfLatestToast());
        cart.findViewById(R.id.ivDel).performClick();
        assertEquals("请选择要删除的商品", ShadowToast.getTextOfLatestToast());

        RecyclerView rv = Shop.list(cart);
        Shop.row(rv, 0).findViewById(R.id.chkItem).performClick();
        // Rows 0 and 2 come from different warehouses, so buying both is refused and no order
        // screen starts.
        Shop.row(rv, 2).findViewById(R.id.chkItem).performClick();
        cart.findViewById(R.id.tvBuy).performClick();
        TestBackend.settle();
        assertEquals("不同仓库的商品需要分下单！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The last item holds one: minus sends nothing and it stays at one.
        ShadowToast.reset();
        Shop.row(rv, 2).findViewById(R.id.tvMinus).performClick();
        TestBackend.settle();
        // Toasts were reset just above, so null here means minus showed no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The quantity is read straight from the backend's cart rather than from the row, which
        // shows the stored value is still one.
        assertEquals(1, TestBackend.call("mall/carts", UserUtils.getUserToken()).getAsJsonArray("data").get(2)
                .getAsJsonObject().get("num").getAsInt());
    }

    @Test
    public void aCheckedRowStaysCheckedWhenItsRowIsReusedFurtherDown() {
        // Each call uses a different extranumber, which the count of 20 below shows gives 17 new
        // rows rather than a higher quantity on one row.
        for (int i = 1; i <= 17; i++) {
            TestBackend.call("mall/addtocart", UserUtils.getUserToken(), "itemid", "1", "specid", "101", "num", "1", "extranumber", "" + i);
        }
        RecyclerView rv = Shop.list(cart);
        // The cart loaded in setUp knew only three items; pressing plus on row 0 makes it reload
        // and pick up the new ones.
        Shop.row(rv, 0).findViewById(R.id.tvPlus).performClick();
        TestBackend.settle();
        assertEquals(20, Shop.list(cart).getAdapter().getItemCount());
        Shop.row(rv, 0).findViewById(R.id.chkItem).performClick();
        // 384.00 is 3 × 128.0: row 0 at one more than its starting quantity of 2.
        assertEquals("￥384.00", total());
        // Scrolling to row 19 moves row 0 off the 800-pixel screen, so its holder may be reused
        // lower down; coming back, its checkbox and the total must still show it checked.
        Shop.row(rv, 19);
        assertTrue(((CheckBox) Shop.row(rv, 0).findViewById(R.id.chkItem)).isChecked());
        assertEquals("￥384.00", total());
    }

    private String total() {
        return ((TextView) cart.findViewById(R.id.tvTotalPrice)).getText().toString();
    }

    private static String num(View row) {
        return ((TextView) row.findViewById(R.id.etNum)).getText().toString();
    }
}
