/*
 * Checks the message list in its two modes, chosen by the key_type extra: 1 lists news and 2 lists
 * the signed-in user's notices. Paging is tested by scrolling and refreshing, and a tapped row
 * opens MessageDetailActivity through TestBackend.next. The unread count is read from the backend
 * directly with the user's token.
 */
package com.dorvotro.application.account;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.MessageDetailActivity;
import com.dorvotro.application.ui.MessageListActivity;
import com.dorvotro.application.widgets.pull.PullRecycler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dorvotro.application.account.Screen.row;
import static com.dorvotro.application.account.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News and notices, paged, and one item's detail. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    /**
     * This is the signed-in user's token, which the notice case passes to mine/unreadnotice.
     */
    private String token;

    @Before
    public void setUp() {
        TestBackend.reset("/issue5-data.json");
        token = TestBackend.signIn("13800000001", "123456");
    }

    private MessageListActivity open(int type) {
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
                new Intent().putExtra("key_type", type)).setup().get();
        TestBackend.settle();
        return list;
    }

    private int rows(MessageListActivity list) {
        return Screen.list(list).getAdapter().getItemCount();
    }

    @Test
    public void newsArePagedAndOneOpensInDetail() {
        MessageListActivity list = open(1);
        // The first page holds 10 rows, newest first. Scrolling to the end loads the next page and
        // adds 2 more, for 12 in all.
        assertEquals(10, rows(list));
        assertEquals("资讯12", text(row(list, 0), R.id.tvTitle));
        assertEquals("2024-05-12", text(row(list, 0), R.id.tvCreateTime));
        Screen.scrollToEnd(list);
        assertEquals(12, rows(list));
        assertEquals("资讯1", text(row(list, 11), R.id.tvTitle));

        row(list, 11).performClick();
        MessageDetailActivity detail = TestBackend.next(list, MessageDetailActivity.class);
        View v = detail.getWindow().getDecorView();
        assertEquals("资讯1", text(v, R.id.tvTitle));
        assertEquals("2024-05-01", text(v, R.id.tvCreateTime));
        // The body of the item is loaded into the WebView as data, so the shadow's last loaded
        // data holds the page text.
        String page = shadowOf((WebView) v.findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(page, page.contains("资讯1正文"));
    }

    @Test
    public void pullingDownAfterPagingStartsAgainFromTheFirstPage() {
        MessageListActivity list = open(1);
        Screen.scrollToEnd(list);
        assertEquals(12, rows(list));
        // What the swipe layout calls when the list is pulled down.
        ((PullRecycler) list.findViewById(R.id.pullRecycler)).onRefresh();
        TestBackend.settle();
        // The refresh reloads only the first page and replaces the rows rather than adding to
        // them, so the count drops from 12 back to 10.
        assertEquals(10, rows(list));
        assertEquals("资讯12", text(row(list, 0), R.id.tvTitle));
    }

    @Test
    public void noticesOfTheUserOpenAndAreThenRead() {
        MessageListActivity list = open(2);
        assertEquals(2, rows(list));
        assertEquals("平台升级公告", text(row(list, 0), R.id.tvTitle));
        // The user starts with 2 unread notices. Opening the second one in detail marks it read on
        // the backend, and the count falls to 1.
        assertEquals("2", TestBackend.call("mine/unreadnotice", token).get("data").getAsString());

        row(list, 1).performClick();
        MessageDetailActivity detail = TestBackend.next(list, MessageDetailActivity.class);
        assertEquals("您的订单已发货", text(detail.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("1", TestBackend.call("mine/unreadnotice", token).get("data").getAsString());
    }
}
