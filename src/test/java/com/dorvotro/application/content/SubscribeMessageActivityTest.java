/*
 * Tests SubscribeMessageActivity, which lists the caller's followers with a button showing whether
 * the caller follows each one back. Tapping the button follows or unfollows through the backend,
 * and tapping the avatar opens that user's page. After each change the list is fetched again with
 * Screens.list, because the rows are rebound.
 */
package com.dorvotro.application.content;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.SubscribeMessageActivity;
import com.dorvotro.application.ui.UserIndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SubscribeMessageActivity: who followed the caller, with a follow button for each. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeMessageActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue6-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    private static String button(RecyclerView rv, int position) {
        // Reads the follow button text of the row at that position.
        return ((TextView) Screens.row(rv, position).findViewById(R.id.tvSubscribe)).getText().toString();
    }

    @Test
    public void followsBackAndUnfollows() {
        SubscribeMessageActivity a = Screens.open(SubscribeMessageActivity.class);
        RecyclerView rv = Screens.list(a);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("王五", ((TextView) Screens.row(rv, 0).findViewById(R.id.tvUserName)).getText().toString());
        // The first follower is already followed back and the second is not.
        assertEquals("已关注", button(rv, 0));
        assertEquals("关注", button(rv, 1));

        Screens.row(rv, 1).findViewById(R.id.tvSubscribe).performClick();
        TestBackend.settle();
        assertEquals("关注成功", Screens.toast());
        rv = Screens.list(a);
        // Following back flips the second row's button to 已关注.
        assertEquals("已关注", button(rv, 1));

        Screens.row(rv, 0).findViewById(R.id.tvSubscribe).performClick();
        TestBackend.settle();
        assertEquals("取消关注成功", Screens.toast());
        rv = Screens.list(a);
        // Unfollowing keeps the row, because the list is of followers, not of the users the caller
        // follows.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("关注", button(rv, 0));

        // The avatar opens UserIndexActivity with that follower's id, 2.
        Screens.row(rv, 1).findViewById(R.id.ivUserPhoto).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserIndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("key_id", 0));
    }
}
