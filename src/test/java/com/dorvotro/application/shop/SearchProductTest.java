/*
 * Opens SearchProductActivity with one filter extra at a time, as the home cards do, and checks
 * the product names it lists after TestBackend is reset. open puts the filter key and id in the
 * intent and settles before returning, and names reads tvName for each adapter position through
 * Shop.row. Tests cover paging on scroll, another try after a failed page load, keyword search
 * within the filtered list, row and buy taps, and a blank keyword.
 */
package com.dorvotro.application.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.ProductInfoActivity;
import com.dorvotro.application.ui.SearchProductActivity;
import com.dorvotro.application.ui.SelectSpecActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** SearchProductActivity as the home cards open it: filtered, searched by name, paged. */
@RunWith(RobolectricTestRunner.class)
public class SearchProductTest {

    @Before
    public void setUp() {
        TestBackend.reset(Shop.DATA);
    }

    @Test
    public void activityListPagesOnScrollAndSearchesByNameWithinIt() {
        SearchProductActivity search = open("key_activityid", 1);
        RecyclerView rv = Shop.list(search.getWindow().getDecorView());
        // The first page holds 10 products.
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolling to the last row loads the next page, after a failed try too.
        TestBackend.offline();
        // Scrolling to the end while offline fails to load, so the list stays at 10.
        rv.scrollBy(0, 20000);
        TestBackend.settle();
        TestBackend.online();
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolling up then down again reaches the end once more and asks for the next page again.
        rv.scrollBy(0, -1000);
        rv.scrollBy(0, 20000);
        TestBackend.settle();
        // The 10 of page one plus 1 from page two give 11.
        assertEquals(11, names(rv).size());

        ((EditText) search.findViewById(R.id.etKeyWords)).setText("生态板");
        search.findViewById(R.id.tvSearch).performClick();
        TestBackend.settle();
        // Search results stay within activity 1, matched on the name.
        assertEquals("[E0生态板 杨木芯, 生态板 桉木芯, 生态板 松木芯]", names(rv).toString());

        Shop.row(rv, 1).performClick();
        // A row tap opens the product and its buy button opens spec choice, each with that row's
        // product id: row 1 is id 2, row 2 is id 3.
        assertEquals(2, TestBackend.next(search, ProductInfoActivity.class).getIntent().getIntExtra("key_id", 0));
        Shop.row(rv, 2).findViewById(R.id.tvBuy).performClick();
        assertEquals(3, TestBackend.next(search, SelectSpecActivity.class).getIntent().getIntExtra("key_id", 0));

        // A word that finds nothing leaves no old row on screen to tap.
        ((EditText) search.findViewById(R.id.etKeyWords)).setText("无此产品");
        search.findViewById(R.id.tvSearch).performClick();
        TestBackend.settle();
        // Checked with the child count, not the adapter count, so no old row view remains to tap.
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void brandAndFactoryFilterTheList() {
        assertEquals("[生态板 桉木芯, 生态板 松木芯]", names(Shop.list(open("key_brandid", 1).getWindow().getDecorView())).toString());
        assertEquals("[生态板 松木芯, 多层板A]", names(Shop.list(open("key_factoryid", 1).getWindow().getDecorView())).toString());
    }

    @Test
    public void emptyKeywordIsAskedForAndTheListStays() {
        SearchProductActivity search = open("key_brandid", 2);
        ((EditText) search.findViewById(R.id.etKeyWords)).setText("  ");
        search.findViewById(R.id.tvSearch).performClick();
        TestBackend.settle();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        // The refused search leaves the brand's list as it was.
        assertEquals("[多层板B]", names(Shop.list(search.getWindow().getDecorView())).toString());
    }

    private static SearchProductActivity open(String key, int id) {
        SearchProductActivity a = Robolectric.buildActivity(SearchProductActivity.class,
                new Intent().putExtra(key, id)).setup().get();
        TestBackend.settle();
        return a;
    }

    /**
     * Reads one name per adapter position, so every listed product is compared, in list order.
     */
    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) Shop.row(rv, i).findViewById(R.id.tvName)).getText().toString());
        }
        return out;
    }
}
