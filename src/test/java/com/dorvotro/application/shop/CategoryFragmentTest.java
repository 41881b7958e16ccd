/*
 * Tests CategoryFragment as a tab of MainActivity, with TestBackend loaded from Shop.DATA.
 * Shop.open(c, 1, n) is used to send category n to the tab. Shop.tab, Shop.list and Shop.row fetch
 * the fragment, its product RecyclerView and a row. The test checks that the sent category is the
 * selected entry in llCategory and that its products are listed. It also checks that a row opens
 * ProductInfoActivity, and that a tap on the tab or a later grid choice replaces the list.
 */
package com.dorvotro.application.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.CategoryFragment;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.ui.ProductInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The category tab, opened from the home grid with a category. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Before
    public void setUp() {
        TestBackend.reset(Shop.DATA);
    }

    @Test
    public void passedCategoryIsSelectedWithItsProductsEachOpeningTheProduct() {
        TestBackend.signIn("13900000001", "111111");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity loads from the backend at start, so that is settled before the category is
        // sent.
        TestBackend.settle();
        Shop.open(c, 1, 2);
        MainActivity main = c.get();
        View tab = Shop.tab(main, CategoryFragment.class).getView();
        LinearLayout categories = (LinearLayout) tab.findViewById(R.id.llCategory);
        // All twelve categories are listed. selected() collects every selected child, so a
        // one-item list means only that category is marked.
        assertEquals(12, categories.getChildCount());
        assertEquals("[多层板]", selected(categories).toString());
        RecyclerView rv = Shop.list(tab);
        assertEquals("[多层板A, 多层板B]", names(rv).toString());

        // Row 1 is the second product, so the product screen shows its name.
        Shop.row(rv, 1).performClick();
        ProductInfoActivity product = TestBackend.next(main, ProductInfoActivity.class);
        assertEquals("多层板B", ((TextView) product.findViewById(R.id.tvProductName)).getText().toString());

        // Another category tapped on the tab replaces the products.
        categories.getChildAt(0).performClick();
        TestBackend.settle();
        assertEquals("[生态板]", selected(categories).toString());
        // The first category listed has three products, which replace the two shown before.
        assertEquals(3, names(Shop.list(tab)).size());

        // Back on the home tab, the grid sends the tab another category.
        ((ViewGroup) main.findViewById(R.id.bbl)).getChildAt(0).performClick();
        TestBackend.settle();
        // Tapping the first bottom-bar item hides the category tab. The later grid choice still
        // updates the same tab view, with the new category selected and its products listed.
        assertTrue(Shop.tab(main, CategoryFragment.class).isHidden());
        Shop.open(c, 1, 12);
        assertEquals("[欧松板]", selected((LinearLayout) tab.findViewById(R.id.llCategory)).toString());
        assertEquals("[欧松板A, 欧松板B]", names(Shop.list(tab)).toString());
    }

    private static List<String> selected(LinearLayout categories) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (categories.getChildAt(i).isSelected()) {
                out.add(((TextView) categories.getChildAt(i)).getText().toString());
            }
        }
        return out;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Counts by the adapter rather than by child views, so products below the visible area are
        // included too.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) Shop.row(rv, i).findViewById(R.id.tvName)).getText().toString());
        }
        return out;
    }
}
