/*
 * Signs in and reaches the gift detail screen the way a user does, through the gift search, then
 * drives sending it. SelectFansActivity returns the chosen followers, the detail screen then shows
 * a payment popup, and each pay button is tried. Robolectric does not deliver activity results by
 * itself, so each test passes the chooser's result back with receiveResult before the popup
 * exists. One test swaps Alipay's PayTask for a shadow so a paid answer can arrive after the page
 * is destroyed.
 */
package com.dorvotro.application.square;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.GiftDetailActivity;
import com.dorvotro.application.ui.GiftSearchActivity;
import com.alipay.sdk.app.PayTask;
import com.dorvotro.application.ui.SelectFansActivity;
import com.dorvotro.application.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A gift: its page, choosing whom to send it to, and paying (WeChat is not installed, Alipay stays unpaid). */
@RunWith(RobolectricTestRunner.class)
public class GiftDetailTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue7-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    /** The gift 木工刨子, opened from the gift search as a person opens it. */
    static GiftDetailActivity gift() {
        // The keyword matches two gifts; row 1 is the one whose detail page loads goods/detail/2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftSearchActivity.class).putExtra("key_name", "木工");
        GiftSearchActivity search = Robolectric.buildActivity(GiftSearchActivity.class, intent).setup().get();
        TestBackend.settle();
        Screens.clickRow(Screens.list(search.findViewById(R.id.pullRecycler)), 1);
        return TestBackend.next(search, GiftDetailActivity.class);
    }

    private static SelectFansActivity chooseFans(GiftDetailActivity gift) {
        // The send button starts the chooser for a result, which the caller must hand back itself.
        gift.findViewById(R.id.tvSend).performClick();
        return TestBackend.next(gift, SelectFansActivity.class);
    }

    @Test
    public void giftIsSentToChosenPeopleAndPaid() {
        GiftDetailActivity gift = gift();
        assertEquals("礼物详情", ((TextView) gift.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(TestBackend.base() + "goods/detail/2", shadowOf((WebView) gift.findViewById(R.id.webView)).getLastLoadedUrl());

        // the people this user follows, to choose from
        SelectFansActivity fans = chooseFans(gift);
        RecyclerView people = Screens.list(fans.findViewById(R.id.pullRecycler));
        assertEquals(Arrays.asList("王五", "王七"), Screens.column(people, R.id.tvUserName));
        for (int i = 0; i < 2; i++) {
            // Screens.row scrolls each row into view and lays it out, so its view holder exists
            // before its radio button is clicked.
            Screens.row(people, i);
            people.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.radCheck).performClick();
        }
        fans.findViewById(R.id.toolbar_right_title).performClick();
        assertTrue(fans.isFinishing());
        // The chosen user ids come back as one string, each followed by a comma.
        assertEquals("3,5,", shadowOf(fans).getResultIntent().getStringExtra("key_value"));
        shadowOf(gift).receiveResult(shadowOf(gift).getNextStartedActivityForResult().intent,
                shadowOf(fans).getResultCode(), shadowOf(fans).getResultIntent());

        // the payment popup: WeChat first, then Alipay
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup starts on WeChat, which is not installed on the test device, so paying only
        // shows a toast.
        popup.findViewById(R.id.btnPay).performClick();
        TestBackend.settle();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());

        popup.findViewById(R.id.radAlipay).performClick();
        popup.findViewById(R.id.btnPay).performClick();
        // The Alipay result comes later than one settle reaches, so the test waits until the
        // failure toast appears.
        TestBackend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("the popup stays for another try", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void nobodyChosenIsNotSent() {
        SelectFansActivity fans = chooseFans(gift());
        fans.findViewById(R.id.toolbar_right_title).performClick();
        assertEquals("请选择关注人", ShadowToast.getTextOfLatestToast());
        assertFalse(fans.isFinishing());
    }

    /** Alipay answering paid, which only a test can make it do. */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        /**
         * Replaces PayTask.pay with a fixed result string; the instrumentedPackages setting on the
         * test lets Robolectric apply this shadow to the Alipay SDK class.
         */
        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            return "resultStatus={9000};memo={};result={}";
        }
    }

    @Test
    @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk.app")
    public void leftoverWeChatResultAndAlipayPaidAfterLeavingDoNotCrash() {
        // a WeChat result left from an earlier payment is spent when the page opens
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "WeChatPayResult", true);
        GiftDetailActivity shown = gift();
        // The default passed is true, so false here means the flag was written back as false, not
        // left as it was or removed.
        assertFalse(PrefUtils.getBoolean(shown, "WeChatPayResult", true));

        // Alipay reports paid after the user has left the page
        ActivityController<GiftDetailActivity> page = Robolectric.buildActivity(GiftDetailActivity.class, shown.getIntent()).setup();
        // A second copy of the page is built from the same intent under a controller, so the test
        // can destroy it while the payment is pending.
        GiftDetailActivity gift = page.get();
        gift.findViewById(R.id.tvSend).performClick();
        // Stands in for the chooser: one user id, in the same comma-ended form SelectFansActivity
        // returns.
        shadowOf(gift).receiveResult(shadowOf(gift).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("key_value", "3,"));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.radAlipay).performClick();
        popup.findViewById(R.id.btnPay).performClick();
        page.pause().stop().destroy();
        // The page is already destroyed when the paid answer arrives; the test passes if the
        // success toast shows and the later settle throws nothing.
        TestBackend.await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.settle();
    }
}
