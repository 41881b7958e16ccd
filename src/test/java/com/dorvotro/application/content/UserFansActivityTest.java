/*
 * Tests UserFansActivity through the Screens helpers, with TestBackend reloaded from its data file
 * and an account signed in before each test. The first test opens the screen for user 1 with
 * key_type 1 and then 2, and checks the title, the row order and that clicking a fan starts
 * UserIndexActivity for that fan's id. The second test starts from ServiceDetailActivity, which
 * launches UserFansActivity for a result. It checks that confirming with no row chosen is refused,
 * chooses a row, confirms, and hands RESULT_OK back to the detail screen, which then shows the
 * wish as done.
 */
package com.dorvotro.application.content;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.ServiceDetailActivity;
import com.dorvotro.application.ui.UserFansActivity;
import com.dorvotro.application.ui.UserIndexActivity;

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

/** UserFansActivity in its three key_type modes: fans, follows, and who finished a wish. */
@RunWith(RobolectricTestRunner.class)
public class UserFansActivityTest {

    @Before
    public void setUp() {
        // Every test starts from the same data file and the same signed-in account, so the counts,
        // names and ids asserted below all come from that file.
        TestBackend.reset("/issue6-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    /**
     * Reads the tvUserName text of the row at that adapter position; rows are looked up through
     * Screens.row, so the list must already be laid out.
     */
    private static String name(RecyclerView rv, int position) {
        return ((TextView) Screens.row(rv, position).findViewById(R.id.tvUserName)).getText().toString();
    }

    @Test
    public void listsFansAndFollowsOfAUser() {
        UserFansActivity fans = Screens.open(UserFansActivity.class, "key_type", 1, "key_id", 1);
        assertEquals("粉丝", ((TextView) fans.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView rv = Screens.list(fans);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("王五", name(rv, 0));
        assertEquals("李四", name(rv, 1));
        // Clicking fan row 0 must start UserIndexActivity with that fan's user id (3 in the data
        // file) as key_id.
        Screens.row(rv, 0).performClick();
        Intent next = shadowOf(fans).getNextStartedActivity();
        assertEquals(UserIndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("key_id", 0));

        // Same screen and same user, but key_type 2 switches the title and lists the follows
        // instead, in their own order.
        UserFansActivity follows = Screens.open(UserFansActivity.class, "key_type", 2, "key_id", 1);
        assertEquals("关注", ((TextView) follows.findViewById(R.id.toolbar_title)).getText().toString());
        rv = Screens.list(follows);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("赵六", name(rv, 0));
        assertEquals("王五", name(rv, 1));
    }

    @Test
    public void ownerChoosesWhoFinishedTheWishAndTheDetailShowsItDone() {
        // The signed-in user applies to service 5 through the backend directly, so the chooser
        // opened below has an applicant to list.
        TestBackend.call("goods/apply", com.dorvotro.application.utils.UserUtils.getUserToken(), "serviceId", "5");
        ServiceDetailActivity detail = Screens.open(ServiceDetailActivity.class, "key_id", 5);
        Screens.tap(detail, "完成心愿");
        // The chooser is built from the very intent the detail screen started for a result, so it
        // receives the extras that the detail screen chose; settle lets its list load answer.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        UserFansActivity choose = Robolectric.buildActivity(UserFansActivity.class, started.intent).setup().get();
        TestBackend.settle();
        assertEquals("选择完成心愿的人", ((TextView) choose.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView rv = Screens.list(choose);
        assertEquals(2, rv.getAdapter().getItemCount());
        // A chooser row shows the name followed by the amount, so the label differs from the plain
        // name shown on the fans screen.
        assertEquals("李四 ￥20.0", name(rv, 0));

        // Confirming with nothing selected must only toast and keep the screen open; isFinishing
        // stays false.
        Screens.tap(choose, "确定");
        assertEquals("请选择完成心愿的粉丝", Screens.toast());
        assertFalse(choose.isFinishing());

        Screens.row(rv, 0).performClick();
        // Layout after the click so the rebound row shows its ivCheck mark as visible.
        Screens.layout(rv);
        assertEquals(View.VISIBLE, Screens.row(rv, 0).findViewById(R.id.ivCheck).getVisibility());
        Screens.tap(choose, "确定");
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());

        // Delivers the chooser's result to the detail screen the way the system would; settle lets
        // the detail's follow-up call finish before tvSend is read.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestBackend.settle();
        assertEquals("已完成", ((TextView) detail.findViewById(R.id.tvSend)).getText().toString());
    }
}
