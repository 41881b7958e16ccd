/*
 * Follows a product from its info screen through spec choice into the cart, for the user setUp
 * signs in after resetting TestBackend. The first test taps from ProductInfoActivity to
 * SelectSpecActivity, swaps warehouse through WareHouseListActivity by handing its result back by
 * hand, picks a spec tag and a quantity, then reads the cart from the backend. The second opens
 * SelectSpecActivity directly and checks the refusals for no spec and zero quantity and a
 * custom-length spec. tags reads the TagFlowLayout's children in order, so the spec lists compare
 * as plain strings.
 */
package com.dorvotro.application.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.ProductInfoActivity;
import com.dorvotro.application.ui.SelectSpecActivity;
import com.dorvotro.application.ui.WareHouseListActivity;
import com.dorvotro.application.widgets.flowlayout.TagFlowLayout;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ProductInfoActivity, then SelectSpecActivity with WareHouseListActivity, into the cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductSpecTest {

    private String token;

    @Before
    public void setUp() {
        TestBackend.reset(Shop.DATA);
        token = TestBackend.signIn("13900000002", "222222");
    }

    @Test
    public void productThenWarehouseSpecAndQuantityGoIntoTheCart() {
        ProductInfoActivity product = Robolectric.buildActivity(ProductInfoActivity.class,
                new Intent().putExtra("key_id", 1)).setup().get();
        TestBackend.settle();
        assertTrue(TestBackend.visibleText(product.getWindow().getDecorView())
                .containsAll(Arrays.asList("E0生态板 杨木芯", "￥96.0", "库存480", "春季特惠")));
        // Tapping tvDetail loads the detail pictures, two of them for this product.
        product.findViewById(R.id.tvDetail).performClick();
        TestBackend.settle();
        assertEquals(2, ((LinearLayout) product.findViewById(R.id.llImages)).getChildCount());

        product.findViewById(R.id.tvAddToCart).performClick();
        SelectSpecActivity spec = TestBackend.next(product, SelectSpecActivity.class);
        // Before any spec is chosen the price shows the range over all specs.
        assertEquals("￥96.00-135.00", text(spec, R.id.tvPrice));
        assertEquals("杭州仓", text(spec, R.id.tvWareHouse));
        assertEquals("[1220*2440*18mm, 1220*2440*15mm, 定制尺寸]", tags(spec).toString());
        assertEquals("[环保等级:E0, 基材:杨木]", TestBackend.visibleText(spec.findViewById(R.id.llProductAttr)).toString());

        // The other warehouse, picked from the list, brings its own specs.
        spec.findViewById(R.id.tvWareHouse).performClick();
        WareHouseListActivity houses = TestBackend.next(spec, WareHouseListActivity.class);
        RecyclerView rv = Shop.list(houses.getWindow().getDecorView());
        // Two warehouses are listed; row index 1 is the second one.
        assertEquals(2, rv.getAdapter().getItemCount());
        Shop.row(rv, 1).performClick();
        assertTrue(houses.isFinishing());
        // Robolectric does not pass results between activities, so the warehouse list's result is
        // handed to the spec screen by hand.
        shadowOf(spec).receiveResult(shadowOf(spec).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(houses).getResultIntent());
        assertEquals("上海仓", text(spec, R.id.tvWareHouse));
        assertEquals("[1220*2440*9mm]", tags(spec).toString());
        // No spec of this warehouse is chosen yet, so nothing goes to the cart.
        spec.findViewById(R.id.tvAddToCart).performClick();
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());

        // Choosing the first tag sets price, stock and the attribute rows from that spec.
        tagFlow(spec).getChildAt(0).performClick();
        assertEquals("￥96.0", text(spec, R.id.tvPrice));
        assertEquals("库存 80", text(spec, R.id.tvStock));
        assertEquals("[环保等级:E1]", TestBackend.visibleText(spec.findViewById(R.id.llProductAttr)).toString());
        // Two taps on plus and one on minus end at 2, so the count starts at 1 here.
        spec.findViewById(R.id.tvPlus).performClick();
        spec.findViewById(R.id.tvPlus).performClick();
        spec.findViewById(R.id.tvMinus).performClick();
        assertEquals("2", text(spec, R.id.etNum));
        spec.findViewById(R.id.tvAddToCart).performClick();
        TestBackend.settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        assertTrue(spec.isFinishing());

        JsonArray cart = TestBackend.call("mall/carts", token).getAsJsonArray("data");
        // This user already had one cart entry, so the new one sits at index 1.
        assertEquals(2, cart.size());
        assertEquals("1220*2440*9mm", cart.get(1).getAsJsonObject().get("specInfo").getAsString());
        assertEquals(2, cart.get(1).getAsJsonObject().get("num").getAsInt());
    }

    @Test
    public void specAndQuantityAreCheckedAndACustomSpecSendsTheTypedLength() {
        SelectSpecActivity spec = Robolectric.buildActivity(SelectSpecActivity.class,
                new Intent().putExtra("key_id", 1)).setup().get();
        TestBackend.settle();
        // With no tag chosen yet, adding is refused.
        spec.findViewById(R.id.tvAddToCart).performClick();
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());

        // 定制尺寸 opens the length field.
        tagFlow(spec).getChildAt(2).performClick();
        EditText length = (EditText) spec.findViewById(R.id.etLength);
        assertEquals(View.VISIBLE, length.getVisibility());
        ((EditText) spec.findViewById(R.id.etNum)).setText("0");
        spec.findViewById(R.id.tvAddToCart).performClick();
        TestBackend.settle();
        assertEquals("请选择购买的数量", ShadowToast.getTextOfLatestToast());
        assertFalse(spec.isFinishing());

        // Minus never goes below one.
        spec.findViewById(R.id.tvPlus).performClick();
        spec.findViewById(R.id.tvMinus).performClick();
        assertEquals("1", text(spec, R.id.etNum));
        length.setText("2500");
        spec.findViewById(R.id.tvAddToCart).performClick();
        TestBackend.settle();
        JsonArray cart = TestBackend.call("mall/carts", token).getAsJsonArray("data");
        // A custom spec is stored as the tag text, a space, and the typed length.
        assertEquals("定制尺寸 2500", cart.get(1).getAsJsonObject().get("specInfo").getAsString());
    }

    private static TagFlowLayout tagFlow(Activity a) {
        return (TagFlowLayout) a.findViewById(R.id.tagFlow);
    }

    private static List<String> tags(Activity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tagFlow(a).getChildCount(); i++) {
            out.add(((TextView) tagFlow(a).getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
