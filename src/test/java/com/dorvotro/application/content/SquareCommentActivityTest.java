/*
 * Tests SquareCommentActivity for content 1. Comments load a page at a time into a RecyclerView,
 * each row with a nested list of replies, and scrolling to the end fetches the next page. The
 * bottom input posts a comment or, once a row has been tapped, a reply to that row's author.
 * Screens.list is called again after each post because the list reloads and rebinds its rows.
 */
package com.dorvotro.application.content;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.SquareCommentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SquareCommentActivity: a content's comments page by page, adding a comment and a reply. */
@RunWith(RobolectricTestRunner.class)
public class SquareCommentActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue6-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    private static String rowText(RecyclerView rv, int position) {
        // Reads the comment text of the row at that adapter position; the row must be laid out on
        // screen.
        return ((TextView) Screens.row(rv, position).findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void pagesCommentsAndAddsACommentAndAReply() {
        SquareCommentActivity a = Screens.open(SquareCommentActivity.class, "key_id", 1);
        RecyclerView rv = Screens.list(a);
        // The first page holds ten comments, newest first.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("评论十", rowText(rv, 0));
        ListView subs = Screens.row(rv, 0).findViewById(R.id.lvSubComment);
        // The newest comment starts with one reply.
        assertEquals(1, subs.getAdapter().getCount());
        Screens.scrollToEnd(rv);
        // Scrolling to the end loads the next page, which adds one comment.
        assertEquals(11, rv.getAdapter().getItemCount());

        EditText input = a.findViewById(R.id.etContent);
        input.getText().append("讲得很清楚");
        // Five characters typed against a limit of 500 leaves 495.
        assertEquals("495", ((TextView) a.findViewById(R.id.tvRemain)).getText().toString());
        Screens.tap(a, "发布");
        assertEquals("评论成功", Screens.toast());
        rv = Screens.list(a);
        // Reloaded from the first page, newest first.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("讲得很清楚", rowText(rv, 0));

        // After the new comment, row 1 holds the comment by 赵六 that was first before; tapping it
        // puts the input into reply mode.
        Screens.row(rv, 1).performClick();
        assertEquals("回复 赵六：", input.getHint().toString());
        input.getText().append("同意");
        Screens.tap(a, "发布");
        rv = Screens.list(a);
        subs = Screens.row(rv, 1).findViewById(R.id.lvSubComment);
        // The comment had one reply, and the new reply makes two.
        assertEquals(2, subs.getAdapter().getCount());
        assertTrue(TestBackend.visibleText(Screens.layout(Screens.row(rv, 1))).contains("张三 回复 赵六"));
    }

    @Test
    public void aCommentStopsAtItsLimit() {
        SquareCommentActivity a = Screens.open(SquareCommentActivity.class, "key_id", 1);
        EditText input = a.findViewById(R.id.etContent);
        // The input is filled to the 500 limit, with the cursor at the end, before one more
        // character is tried.
        input.setText(new String(new char[500]).replace('\0', '好'));
        input.setSelection(500);
        input.getText().append("多");
        // The extra character is dropped, so the length, the cursor and the 0 remaining all stay
        // at the limit.
        assertEquals(500, input.length());
        assertEquals(500, input.getSelectionStart());
        assertEquals("0", ((TextView) a.findViewById(R.id.tvRemain)).getText().toString());
    }

    @Test
    public void emptyCommentIsNotSentAndBackLeavesReplyFirst() {
        SquareCommentActivity a = Screens.open(SquareCommentActivity.class, "key_id", 1);
        Screens.tap(a, "发布");
        // Posting with nothing typed is refused before any backend call.
        assertEquals("请输入评论的内容", Screens.toast());

        Screens.row(Screens.list(a), 0).performClick();
        EditText input = a.findViewById(R.id.etContent);
        assertEquals("回复 赵六：", input.getHint().toString());
        // The first back only leaves reply mode and restores the default hint.
        a.onBackPressed();
        assertEquals("我也说两句", input.getHint().toString());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // Only the second back closes the screen.
        assertTrue(a.isFinishing());
    }
}
