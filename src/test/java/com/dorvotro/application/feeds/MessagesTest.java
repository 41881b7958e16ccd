/*
 * Tests the message-tab fragments, hosted through Feeds.host, and ServiceListActivity, with
 * TestBackend's data file loaded and one account signed in. TestBackend.next checks that the next
 * activity started is of a given type and returns it. The tests cover the conversation list's
 * header and rows, the system notice list and its detail, and the dynamic feed's praise toggle,
 * including an answer that arrives after the fragment is gone. They also cover a retried failed
 * page and a service list that hands the chosen service back as a result.
 */
package com.dorvotro.application.feeds;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.MessageContentFragment;
import com.dorvotro.application.fragment.MessageDynamicFragment;
import com.dorvotro.application.model.ServiceDetailBean;
import com.dorvotro.application.ui.MessageDetailActivity;
import com.dorvotro.application.ui.MessageListActivity;
import com.dorvotro.application.ui.ServiceListActivity;
import com.dorvotro.application.ui.SubscribeMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab's conversations and entries, the system messages, the dynamic feed, a user's services. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue8-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    @Test
    public void conversationsListPeopleAndStrangersAndOpenTheirScreens() {
        // The host activity is kept so the activities started from the fragment can be read from
        // it.
        MessageContentFragment f = Feeds.host(new MessageContentFragment());
        Activity host = f.getActivity();
        // Row 0 is the header with the entries and the latest notice.
        View header = Feeds.row(f.getView(), 0);
        assertEquals("平台服务升级公告", ((TextView) header.findViewById(R.id.tvContent)).getText().toString());
        // 3 items: the header and two conversations.
        assertEquals(3, Feeds.list(f.getView()).getAdapter().getItemCount());
        List<String> rows = Feeds.rows(f.getView());
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("李四", "书架怎么卖？", "陌生人消息", "图片消息")));

        // The conversation row opens MessageDetailActivity with key_userid 2; the stranger row
        // opens MessageListActivity.
        Feeds.row(f.getView(), 1).performClick();
        assertEquals(2, TestBackend.next(host, MessageDetailActivity.class).getIntent().getIntExtra("key_userid", 0));
        Feeds.row(f.getView(), 2).performClick();
        TestBackend.next(host, MessageListActivity.class);
        // The header found earlier is clicked again; its rlSubscribe opens
        // SubscribeMessageActivity.
        header.findViewById(R.id.rlSubscribe).performClick();
        TestBackend.next(host, SubscribeMessageActivity.class);
    }

    @Test
    public void systemMessagesEntryOpensTheUsersNotices() {
        MessageContentFragment f = Feeds.host(new MessageContentFragment());
        Feeds.row(f.getView(), 0).findViewById(R.id.rlSysMessage).performClick();
        MessageListActivity notices = TestBackend.next(f.getActivity(), MessageListActivity.class);
        // The notices show title then date, newest first, checked as an exact list, so order
        // matters.
        assertEquals(Arrays.asList("平台服务升级公告", "2024-05-05", "您的订单已发货", "2024-05-04"), Feeds.rows(notices.getWindow().getDecorView()));

        // Row 1 is the second notice; its detail is started with key_id 2 and key_type 2.
        Feeds.row(notices.getWindow().getDecorView(), 1).performClick();
        Intent detail = shadowOf(notices).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("key_id", 0));
        assertEquals(2, detail.getIntExtra("key_type", 0));
    }

    @Test
    public void dynamicFeedShowsFollowedContentWithCommentsAndTogglesPraise() {
        MessageDynamicFragment f = Feeds.host(new MessageDynamicFragment());
        // 8 items in the dynamic feed.
        assertEquals(8, Feeds.list(f.getView()).getAdapter().getItemCount());
        View row = Feeds.row(f.getView(), 0);
        List<String> text = TestBackend.visibleText(row);
        // A row shows the author, the content and each comment as the commenter's name, a
        // full-width colon and the text.
        assertTrue(text.toString(), text.containsAll(Arrays.asList("李四", "木工作品展示", "张三：做得真好", "王五：求教程")));

        // The same TextView is read after each answer, so the count must be updated in that view
        // and not only in a rebound row.
        TextView praise = row.findViewById(R.id.tvPraiseCount);
        assertEquals("1", praise.getText().toString());
        praise.performClick();
        TestBackend.settle();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", praise.getText().toString());
        praise.performClick();
        TestBackend.settle();
        assertEquals("取消点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", praise.getText().toString());

        // Left before the answer comes: the praise's answer goes with the screen.
        ShadowToast.reset();
        // The fragment is removed before the praise answer arrives; after settle no toast exists,
        // since the reset cleared the earlier ones.
        praise.performClick();
        f.getFragmentManager().beginTransaction().remove(f).commitNow();
        TestBackend.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dynamicFeedAsksAgainForAFailedPage() {
        // Reuses HomeFeedsTest's helper so the feed has a second page.
        HomeFeedsTest.publishThree();
        MessageDynamicFragment f = Feeds.host(new MessageDynamicFragment());
        RecyclerView rv = Feeds.list(f.getView());
        assertEquals(10, rv.getAdapter().getItemCount());
        // The load-more fails while offline; the helper runs again once back online.
        TestBackend.offline();
        Feeds.scrollToEnd(f.getView());
        TestBackend.online();
        // The stand-in comes back with its data file alone.
        HomeFeedsTest.publishThree();
        // Scrolling up and back to the end retries the failed page, bringing the total from 10 to
        // 11.
        rv.scrollBy(0, -1000);
        Feeds.scrollToEnd(f.getView());
        assertEquals("the second page, after a failed try", 11, rv.getAdapter().getItemCount());
    }

    @Test
    public void serviceListShowsTheUsersServicesAndHandsOneBack() {
        // key_userid 3 selects whose services are listed; settle lets the list load answer.
        ServiceListActivity a = Robolectric.buildActivity(ServiceListActivity.class,
                new Intent().putExtra("key_userid", 3)).setup().get();
        TestBackend.settle();
        // The rows alternate title and price, one pair per service.
        assertEquals(Arrays.asList("留学申请咨询", "￥299", "日本签证代办", "￥199"), Feeds.rows(a.getWindow().getDecorView()));

        // Clicking the second service sets RESULT_OK with a ServiceDetailBean under key_bean
        // (contentId 4) and finishes the screen.
        Feeds.row(a.getWindow().getDecorView(), 1).performClick();
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ServiceDetailBean chosen = (ServiceDetailBean) shadow.getResultIntent().getSerializableExtra("key_bean");
        assertEquals(4, chosen.getContentId());
        assertEquals("日本签证代办", chosen.getTitle());
        assertTrue(a.isFinishing());
    }
}
