/*
 * Drives RewardDetailActivity and UpdateReplyActivity under Robolectric against TestBackend, which
 * each test resets from the issue6 data set and then signs in as the account 13800000001. Each
 * test opens a screen through Screens.open, clicks views by id or by shown text, and calls
 * TestBackend.settle so the screen's backend calls finish. It then checks the latest toast, texts
 * and visibilities. Reopening a screen after an action shows that the backend kept the change,
 * because the new activity loads its data afresh.
 */
package com.dorvotro.application.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.RewardDetailActivity;
import com.dorvotro.application.ui.UpdateReplyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RewardDetailActivity with its menu, and UpdateReplyActivity for replying to a reward. */
@RunWith(RobolectricTestRunner.class)
public class RewardDetailActivityTest {

    @Before
    public void setUp() {
        // Resetting before each test gives every test the same starting data; without it the
        // praise and the props used by one test would carry into the next.
        TestBackend.reset("/issue6-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    private static String text(Activity a, int id) {
        // The cast requires the id to name a TextView; any other view type fails with a
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the menu and answers 确定 to the question an item asks (when it asks one). */
    private static void menu(RewardDetailActivity a, int item, boolean confirm) {
        // Screens.popup reads the most recent popup window, so the toolbar icon must be clicked
        // first or the item lookup finds an older popup or none.
        a.findViewById(R.id.toolbar_right).performClick();
        Screens.popup().findViewById(item).performClick();
        // Settling before tapping 确定 lets the item's confirm dialog or backend call appear;
        // collect passes confirm false because it acts without asking.
        TestBackend.settle();
        if (confirm) {
            Screens.tap(a, "确定");
        }
    }

    @Test
    public void showsRewardAndActsFromItsMenu() {
        // Reward 3 belongs to another user (李四), so reply is offered and delete is hidden, the
        // opposite of reward 2 in the owner test.
        RewardDetailActivity a = Screens.open(RewardDetailActivity.class, "key_id", 3);
        assertEquals("求一套家具图纸", text(a, R.id.tvTitle));
        assertEquals("李四", text(a, R.id.tvUserName));
        assertEquals("100", text(a, R.id.tvPrice));
        // This reward starts without earnest money; ServicePayActivityTest shows the paid text for
        // reward 2 after paying.
        assertEquals("(未交付诚意金)", text(a, R.id.tvPay));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvReply).getVisibility());

        a.findViewById(R.id.tvPraiseCount).performClick();
        TestBackend.settle();
        assertEquals("点赞成功", Screens.toast());
        // The count read after the call is 1, and the reopened screen below shows the same 1, so
        // the praise was stored and not only drawn.
        assertEquals("1", text(a, R.id.tvPraiseCount));

        a.findViewById(R.id.toolbar_right).performClick();
        // Delete stays hidden on a reward the caller does not own.
        assertEquals(View.GONE, Screens.popup().findViewById(R.id.tvDelete).getVisibility());
        menu(a, R.id.tvCollect, false);
        assertEquals("收藏成功", Screens.toast());
        menu(a, R.id.tvComplaint, true);
        assertEquals("举报成功", Screens.toast());
        // Reward and trumpet each ask for confirmation and use up a prop, which is why the
        // reopened menu hides both.
        menu(a, R.id.tvReward, true);
        assertEquals("打赏成功", Screens.toast());
        menu(a, R.id.tvTrumpet, true);
        assertEquals("使用成功", Screens.toast());

        // The props are used up: the menu no longer offers them.
        a = Screens.open(RewardDetailActivity.class, "key_id", 3);
        assertEquals("1", text(a, R.id.tvPraiseCount));
        a.findViewById(R.id.toolbar_right).performClick();
        assertEquals(View.GONE, Screens.popup().findViewById(R.id.tvReward).getVisibility());
        assertEquals(View.GONE, Screens.popup().findViewById(R.id.tvTrumpet).getVisibility());
    }

    @Test
    public void ownerDeletesTheRewardAndCannotReplyToIt() {
        RewardDetailActivity a = Screens.open(RewardDetailActivity.class, "key_id", 2);
        assertEquals("求推荐板材供应商", text(a, R.id.tvTitle));
        assertEquals(View.GONE, a.findViewById(R.id.tvReply).getVisibility());
        // Reward 2 is the caller's own, so delete is offered and the reply button was hidden.
        menu(a, R.id.tvDelete, true);
        assertEquals("删除成功", Screens.toast());
        a = Screens.open(RewardDetailActivity.class, "key_id", 2);
        // Reopened after the delete, the detail loads nothing and the title stays empty.
        assertEquals("", text(a, R.id.tvTitle));
        // with no detail the more icon opens no menu
        a.findViewById(R.id.toolbar_right).performClick();
        // This proves only that the click neither throws nor closes the screen.
        assertFalse(a.isFinishing());
    }

    @Test
    public void replyIsSentOnceAndASecondIsRefusedOnTheScreen() {
        RewardDetailActivity detail = Screens.open(RewardDetailActivity.class, "key_id", 3);
        detail.findViewById(R.id.tvReply).performClick();
        // The reply screen is started for a result, so the detail can learn that a reply was sent;
        // key_type 2 is what it passes for a reward reply.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(2, started.intent.getIntExtra("key_type", 0));
        // Building from the captured intent gives the reply screen exactly the extras the detail
        // put.
        UpdateReplyActivity reply = Robolectric.buildActivity(UpdateReplyActivity.class, started.intent).setup().get();
        ((EditText) reply.findViewById(R.id.etContent)).getText().append("我有一套书柜和衣柜的图纸");
        // The typed text has 12 characters, so 288 left means a limit of 300, the same key_maxlen
        // used in emptyReplyIsNotSent.
        assertEquals("288", text(reply, R.id.tvRemainNum));
        reply.findViewById(R.id.toolbar_right_title).performClick();
        TestBackend.settle();
        assertEquals("留言成功", Screens.toast());
        assertTrue(reply.isFinishing());
        Intent result = shadowOf(reply).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());

        // Handing the result back runs the detail's result handling; the next click is refused at
        // once, with no settle, so the refusal needs no backend call.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, result);
        detail.findViewById(R.id.tvReply).performClick();
        assertEquals("您已经留言过了，不能重复留言", Screens.toast());
        // Opened anew, the screen knows from the stand-in that the reply is there.
        detail = Screens.open(RewardDetailActivity.class, "key_id", 3);
        detail.findViewById(R.id.tvReply).performClick();
        assertEquals("您已经留言过了，不能重复留言", Screens.toast());
    }

    @Test
    public void emptyReplyIsNotSent() {
        // The extras match those the detail passes, so the screen can be tested without going
        // through the detail.
        UpdateReplyActivity reply = Screens.open(UpdateReplyActivity.class, "key_type", 2, "key_id", 3, "key_maxlen", 300);
        ((EditText) reply.findViewById(R.id.etContent)).getText().append("   ");
        reply.findViewById(R.id.toolbar_right_title).performClick();
        TestBackend.settle();
        // Three spaces count as no content, so the text is checked after trimming and nothing is
        // sent.
        assertEquals("请输入留言内容", Screens.toast());
        // The screen stays open so the user can still type a reply.
        assertTrue(!reply.isFinishing());
    }
}
