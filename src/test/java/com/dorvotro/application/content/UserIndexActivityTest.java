/*
 * Tests UserIndexActivity against TestBackend's data file with an account signed in. One test
 * opens user 3's page and checks its header texts and list size. It then unfollows and follows
 * again, and checks that a list row opens ServiceDetailActivity and that the fans counter opens
 * UserFansActivity. The other test opens the page with no key_id and checks that the signed-in
 * user's own page has no follow or message bar.
 */
package com.dorvotro.application.content;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.ServiceDetailActivity;
import com.dorvotro.application.ui.UserFansActivity;
import com.dorvotro.application.ui.UserIndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UserIndexActivity: a user's page with its header, history and follow button. */
@RunWith(RobolectricTestRunner.class)
public class UserIndexActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue6-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    @Test
    public void showsAnotherUsersPageAndFollowsAndUnfollows() {
        UserIndexActivity a = Screens.open(UserIndexActivity.class, "key_id", 3);
        List<String> shown = Screens.text(a);
        // The shown list is the failure message, so a missing text prints everything that was on
        // screen.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("王五", "留学生活分享", "1关注", "1粉丝",
                "TA已完成30单,评分4.9分", "日本留学申请咨询", "东京的樱花", "秀", "已关注", "私信")));
        RecyclerView rv = Screens.list(a);
        assertEquals(3, rv.getAdapter().getItemCount());

        // Unfollowing toasts; the page is then opened again so the fan count comes from a fresh
        // load and drops from 1 to 0.
        Screens.tap(a, "已关注");
        assertEquals("取消关注成功", Screens.toast());
        a = Screens.open(UserIndexActivity.class, "key_id", 3);
        assertTrue(Screens.text(a).contains("0粉丝"));
        // Following changes the button text in place to 已关注, without reopening the page.
        Screens.tap(a, "+关注");
        assertEquals("关注成功", Screens.toast());
        assertEquals("已关注", ((TextView) a.findViewById(R.id.tvSubscribe)).getText().toString());

        // Row 1 of the page's list starts ServiceDetailActivity with key_id 1.
        Screens.row(Screens.list(a), 1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("key_id", 0));
        // Tapping the fans counter opens UserFansActivity with key_type 1 for user 3, the same
        // mode UserFansActivityTest uses for fans.
        Screens.tap(a, "0粉丝");
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserFansActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("key_type", 0));
        assertEquals(3, next.getIntExtra("key_id", 0));
    }

    @Test
    public void ownPageHasNoFollowBar() {
        // Opened without key_id, the page shows the signed-in user's own profile.
        UserIndexActivity a = Screens.open(UserIndexActivity.class);
        List<String> shown = Screens.text(a);
        assertTrue(shown.toString(), shown.contains("张三"));
        assertTrue(shown.contains("2粉丝"));
        assertFalse(shown.contains("私信"));
        // On one's own page llBottom is left with no children at all, not just hidden ones.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.llBottom)).getChildCount());
    }
}
