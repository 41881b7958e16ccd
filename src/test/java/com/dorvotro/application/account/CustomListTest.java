/*
 * Checks the signed-in user's custom board orders on the issue5 data: the list is built, settled,
 * and each row's fields are read through Screen.row and Screen.text.
 */
package com.dorvotro.application.account;

import android.content.Intent;
import android.view.View;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.CustomListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dorvotro.application.account.Screen.row;
import static com.dorvotro.application.account.Screen.text;
import static org.junit.Assert.assertEquals;

/** The user's custom board orders. */
@RunWith(RobolectricTestRunner.class)
public class CustomListTest {

    @Before
    public void setUp() {
        // Reset then sign in, so the list loads the first user's orders with a fresh token.
        TestBackend.reset("/issue5-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    @Test
    public void listsTheUsersCustomOrdersBlankingWhatIsIncomplete() {
        CustomListActivity list = Robolectric.buildActivity(CustomListActivity.class, new Intent()).setup().get();
        TestBackend.settle();
        assertEquals(2, Screen.list(list).getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("待处理", text(first, R.id.tvStatus));
        assertEquals("生态板", text(first, R.id.tvName));
        // The spec line joins the attribute name and its value with a space.
        assertEquals("颜色 北美白橡", text(first, R.id.tvSpecInfo));
        assertEquals("x100", text(first, R.id.tvNum));
        // The quantity is shown with an "x" prefix, and the size joins its three dimensions with
        // "*".
        assertEquals("2440*1220*18", text(first, R.id.tvSize));
        assertEquals("衣柜", text(first, R.id.tvFunc));
        assertEquals("杭州张氏装饰有限公司", text(first, R.id.tvCompanyName));

        // The second has no quantity and no width.
        View second = row(list, 1);
        assertEquals("已处理", text(second, R.id.tvStatus));
        // A row with no quantity and no width shows empty text for both fields.
        assertEquals("", text(second, R.id.tvNum));
        assertEquals("", text(second, R.id.tvSize));
    }
}
