/*
 * Tests UserRewardDetailActivity opened for reward 2, value "50", with KEY_ISPAY 1 or 0. A reply's
 * content stays hidden until its row is clicked and the backend answers, and a reply viewed once
 * shows at once when the screen is opened again. On a paid reward, choosing a reply and confirming
 * closes the screen and sets the replier's response status to 2 on the server. On an unpaid
 * reward, choosing a reply starts ServicePayActivity with the reward's id and value.
 */
package com.dorvotro.application.content;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.ServicePayActivity;
import com.dorvotro.application.ui.UserRewardDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UserRewardDetailActivity: the replies to one's reward, viewing one and choosing one. */
@RunWith(RobolectricTestRunner.class)
public class UserRewardDetailActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue6-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    /**
     * Shorthand for Screens.row; the list must be laid out for the row to exist.
     */
    private static View reply(RecyclerView rv, int position) {
        return Screens.row(rv, position);
    }

    @Test
    public void viewsAndChoosesAReply() {
        UserRewardDetailActivity a = Screens.open(UserRewardDetailActivity.class, "key_id", 2, "KEY_ISPAY", 1, "key_value", "50");
        RecyclerView rv = Screens.list(a);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("李四", ((TextView) reply(rv, 0).findViewById(R.id.tvUserName)).getText().toString());
        // Before a reply is opened its tvContent is GONE, not just empty.
        assertEquals(View.GONE, reply(rv, 0).findViewById(R.id.tvContent).getVisibility());

        // Click, then settle so the backend's answer arrives, then layout so the row is rebound
        // with the content now visible.
        reply(rv, 0).performClick();
        TestBackend.settle();
        Screens.layout(rv);
        assertEquals("推荐城西的老王板材。", ((TextView) reply(rv, 0).findViewById(R.id.tvContent)).getText().toString());
        // The stand-in keeps it viewed: opened again, the reply shows at once.
        a = Screens.open(UserRewardDetailActivity.class, "key_id", 2, "KEY_ISPAY", 1, "key_value", "50");
        // In the reopened screen, row 0, viewed earlier, shows its content with no click, while
        // row 1, never opened, stays hidden.
        rv = Screens.list(a);
        assertEquals(View.VISIBLE, reply(rv, 0).findViewById(R.id.tvContent).getVisibility());
        assertEquals(View.GONE, reply(rv, 1).findViewById(R.id.tvContent).getVisibility());

        // tvBuy inside the row chooses that reply; 确定 confirms the dialog it raises.
        reply(rv, 0).findViewById(R.id.tvBuy).performClick();
        Screens.tap(a, "确定");
        assertTrue(a.isFinishing());
        // Logs in as the replying account through the backend directly to read its responses;
        // status 2 on its first response marks the reply as chosen.
        String other = TestBackend.call("mine/login", null, "name", "13800000002", "password", "654321").get("data").getAsString();
        assertEquals(2, TestBackend.call("mine/response", other).getAsJsonArray("data").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void unpaidRewardSendsTheChoiceToPayment() {
        UserRewardDetailActivity a = Screens.open(UserRewardDetailActivity.class, "key_id", 2, "KEY_ISPAY", 0, "key_value", "50");
        RecyclerView rv = Screens.list(a);
        // The unpaid path also opens the reply first; tvBuy is pressed only after settle and
        // layout have rebound the row.
        reply(rv, 1).performClick();
        TestBackend.settle();
        Screens.layout(rv);
        reply(rv, 1).findViewById(R.id.tvBuy).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ServicePayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("key_id", 0));
        assertEquals("50", next.getStringExtra("key_value"));
        // key_type 1 in the payment intent, with key_id 2 and key_value "50" passed through from
        // the reward screen.
        assertEquals(1, next.getIntExtra("key_type", 0));
        // Scrolling to the end must not ask for a further page: the count stays at the 2 replies.
        Screens.scrollToEnd(rv);
        assertEquals("all replies come in one list", 2, rv.getAdapter().getItemCount());
    }
}
