/*
 * Exercises ServiceDetailActivity against TestBackend reset to the issue6 data and signed in as
 * 13800000001. Content 1 is shown with its counts and first comments, and its praise, favourite
 * and follow are toggled, then checked again on a freshly opened screen. Content 4 is a wish the
 * caller supports through a pay popup. Content 5 is a wish the caller owns. Each click that calls
 * the backend is followed by settle, or by await for Alipay, before anything is asserted.
 */
package com.dorvotro.application.content;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.ServiceDetailActivity;
import com.dorvotro.application.ui.SquareCommentActivity;
import com.dorvotro.application.ui.UserFansActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ServiceDetailActivity: a content item by key_id, its marks and follows, and supporting or finishing a wish. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDetailActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue6-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    private static String text(ServiceDetailActivity a, int id) {
        // The cast requires the id to name a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsContentAndTogglesPraiseFavouriteAndFollow() {
        ServiceDetailActivity a = Screens.open(ServiceDetailActivity.class, "key_id", 1);
        assertEquals("日本留学申请咨询", text(a, R.id.tvTitle));
        assertEquals("王五", text(a, R.id.tvUserName));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("1", text(a, R.id.tvPraiseCount));
        assertEquals("1", text(a, R.id.tvCommentCount));
        // The total says 12 but the list holds 10 rows, so the detail shows only the first page
        // and leaves the rest to the all-comments screen.
        assertEquals("共12条评论", text(a, R.id.tvCommentMore));
        assertEquals(10, ((ListView) a.findViewById(R.id.lvComment)).getAdapter().getCount());

        a.findViewById(R.id.tvPraiseCount).performClick();
        TestBackend.settle();
        assertEquals("点赞成功", Screens.toast());
        // The view with id tvCommentCount works as the favourite toggle here: the item starts as a
        // favourite, so the click removes it, and the reopened screen shows 0 there and 0次收藏.
        a.findViewById(R.id.tvCommentCount).performClick();
        TestBackend.settle();
        assertEquals("取消收藏成功", Screens.toast());
        assertEquals("已关注", text(a, R.id.tvSubscribe));
        // Follow is toggled twice, off and back on, so the reopened screen must show it followed
        // again.
        a.findViewById(R.id.tvSubscribe).performClick();
        TestBackend.settle();
        assertEquals("+关注", text(a, R.id.tvSubscribe));
        a.findViewById(R.id.tvSubscribe).performClick();
        TestBackend.settle();
        assertEquals("已关注", text(a, R.id.tvSubscribe));

        ServiceDetailActivity again = Screens.open(ServiceDetailActivity.class, "key_id", 1);
        // The reopened screen shows praise going from 1 to 2, which shows the click was stored.
        assertEquals("2", text(again, R.id.tvPraiseCount));
        assertEquals("0", text(again, R.id.tvCommentCount));
        assertEquals("0次收藏", text(again, R.id.tvCollectCount));
        assertEquals("已关注", text(again, R.id.tvSubscribe));

        // All comments opens SquareCommentActivity for the same key_id.
        again.findViewById(R.id.tvAllComment).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(SquareCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("key_id", 0));
    }

    @Test
    public void supportingAWishGoesToWeChatOrAlipayAndStaysUnpaid() {
        ServiceDetailActivity a = Screens.open(ServiceDetailActivity.class, "key_id", 4);
        // Shown as amount raised over target.
        assertEquals("75.0/300.0", text(a, R.id.tvPercent));
        Screens.tap(a, "支持ta");
        View popup = Screens.popup();
        // Paying without choosing a way uses WeChat, which is not installed under Robolectric, so
        // only the toast results.
        popup.findViewById(R.id.btnPay).performClick();
        TestBackend.settle();
        assertEquals("没有安装微信", Screens.toast());

        popup.findViewById(R.id.radAlipay).performClick();
        popup.findViewById(R.id.btnPay).performClick();
        // The Alipay outcome arrives asynchronously, outside what settle waits for, so the test
        // polls until the failure toast shows.
        TestBackend.await(() -> "支付失败".equals(Screens.toast()));
        a = Screens.open(ServiceDetailActivity.class, "key_id", 4);
        // After the failed payment the reopened wish shows the same 75.0 raised, so nothing was
        // recorded.
        assertEquals("75.0/300.0", text(a, R.id.tvPercent));
    }

    @Test
    public void supportOfNothingIsNotSent() {
        ServiceDetailActivity a = Screens.open(ServiceDetailActivity.class, "key_id", 4);
        Screens.tap(a, "支持ta");
        View popup = Screens.popup();
        SeekBar bar = popup.findViewById(R.id.seekBar);
        // The seek bar sets the amount directly: progress 40 shows 40.0.
        bar.setProgress(40);
        assertEquals("40.0", ((TextView) popup.findViewById(R.id.tvCurrentPrice)).getText().toString());
        bar.setProgress(0);
        popup.findViewById(R.id.btnPay).performClick();
        TestBackend.settle();
        // A zero amount is refused on the screen before any payment starts.
        assertEquals("请选择支付金额", Screens.toast());
    }

    @Test
    public void ownerAppliesOnceThenChoosesWhoFinishedTheWish() {
        ServiceDetailActivity a = Screens.open(ServiceDetailActivity.class, "key_id", 5);
        Screens.tap(a, "申请完成心愿");
        assertEquals("申请成功", Screens.toast());
        // A second application is refused once the first has succeeded.
        Screens.tap(a, "申请完成心愿");
        assertEquals("该心愿已申请完成", Screens.toast());

        a = Screens.open(ServiceDetailActivity.class, "key_id", 5);
        // Reopened after the application, the owner's button reads 完成心愿.
        Screens.tap(a, "完成心愿");
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UserFansActivity.class.getName(), next.intent.getComponent().getClassName());
        // The chooser returns its pick through request code 100; key_type 3 and the wish's key_id
        // 5 tell UserFansActivity what it is choosing for.
        assertEquals(100, next.requestCode);
        assertEquals(3, next.intent.getIntExtra("key_type", 0));
        assertEquals(5, next.intent.getIntExtra("key_id", 0));
    }
}
