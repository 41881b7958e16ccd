/*
 * Checks the wallet page's totals, its bills grouped by day and its links, the withdrawal popup,
 * the level page and the reply list. The token from setUp lets balance() read the available amount
 * straight from the backend. The withdrawal test compares the popup's toasts with that stored
 * balance before and after each attempt.
 */
package com.dorvotro.application.feeds;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.UserReplyFragment;
import com.dorvotro.application.ui.SettingActivity;
import com.dorvotro.application.ui.UserLevelActivity;
import com.dorvotro.application.ui.UserWalletActivity;
import com.dorvotro.application.ui.WalletRuleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UserWalletActivity (totals, bills by day, withdrawing, its rule and account pages), UserLevelActivity, UserReplyFragment. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private String token;

    @Before
    public void setUp() {
        TestBackend.reset("/issue8-data.json");
        token = TestBackend.signIn("13800000001", "123456");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static double balance(String token) {
        // Reads data.availableBalance from the wallet call as a double; callers compare it with a
        // 0.001 tolerance.
        return TestBackend.call("wallet", token).getAsJsonObject("data").get("availableBalance").getAsDouble();
    }

    @Test
    public void walletShowsTotalsAndBillsByDayAndOpensRuleAndAccount() {
        UserWalletActivity a = Robolectric.buildActivity(UserWalletActivity.class).setup().get();
        TestBackend.settle();
        View root = a.getWindow().getDecorView();
        View header = Feeds.row(root, 0);
        // Amounts show as doubles with one decimal, and the header texts join label and amount
        // with no space.
        assertEquals("880.0", text(header, R.id.tvTotalAmout));
        assertEquals("可提现金额500.0", text(header, R.id.tvBalance));
        assertEquals("提现中100.0", text(header, R.id.tvTakingAmout));
        List<String> rows = TestBackend.visibleText(Feeds.row(root, 1));
        // Row 1 is a date row holding only the date; that day's bills follow as their own rows.
        assertEquals(Arrays.asList("2024-05-03"), rows);
        assertEquals(Arrays.asList("礼物收入", "2024-05-03 12:00:00", "+30"), TestBackend.visibleText(Feeds.row(root, 2)));
        // Row 5 is a bill from an earlier day, so at least one more date row lies between rows 2
        // and 5.
        assertEquals(Arrays.asList("提现到微信", "2024-05-01 10:00:00", "-100"), TestBackend.visibleText(Feeds.row(root, 5)));

        header.findViewById(R.id.tvRule).performClick();
        WalletRuleActivity rule = TestBackend.next(a, WalletRuleActivity.class);
        assertTrue(TestBackend.visibleText(rule.getWindow().getDecorView()).contains("提现规则"));
        header.findViewById(R.id.tvAccount).performClick();
        SettingActivity account = TestBackend.next(a, SettingActivity.class);
        // The account link opens SettingActivity, where both binding entries are visible.
        assertEquals(View.VISIBLE, account.findViewById(R.id.tvBindWeChat).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.tvBindAlipay).getVisibility());
    }

    @Test
    public void withdrawingIsCheckedAgainstTheBalance() {
        UserWalletActivity a = Robolectric.buildActivity(UserWalletActivity.class).setup().get();
        TestBackend.settle();
        Feeds.row(a.getWindow().getDecorView(), 0).findViewById(R.id.tvTake).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View p = popup.getContentView();
        EditText money = p.findViewById(R.id.etMoney);

        // Validation runs in order, amount first and then withdrawal method, each stopping at its
        // own toast.
        p.findViewById(R.id.btnTake).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        money.setText("600");
        p.findViewById(R.id.btnTake).performClick();
        assertEquals("请选择提现方式", ShadowToast.getTextOfLatestToast());

        // 600 is more than the 500 that can be withdrawn.
        p.findViewById(R.id.llAlipay).performClick();
        // Unlike the two checks above, this refusal is only read after settle.
        p.findViewById(R.id.btnTake).performClick();
        TestBackend.settle();
        assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast());
        // After a refusal the popup stays open and the button enabled, so the amount can be
        // changed and sent again, and the stored balance is still 500.
        assertTrue(popup.isShowing());
        assertTrue(p.findViewById(R.id.btnTake).isEnabled());
        assertEquals(500.0, balance(token), 0.001);

        money.setText("200");
        p.findViewById(R.id.btnTake).performClick();
        // It waits for the answer, so a quick second tap sends no second withdrawal.
        assertFalse(p.findViewById(R.id.btnTake).isEnabled());
        TestBackend.settle();
        // Success closes the popup and lowers the available balance by the amount: 500 - 200 =
        // 300.
        assertEquals("提现成功等待审核", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        assertEquals(300.0, balance(token), 0.001);
        // The newest bill, first entry of the first day group, records the withdrawal to the
        // chosen Alipay method.
        assertEquals("提现到支付宝", TestBackend.call("wallet/bill", token).getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonArray("bill").get(0).getAsJsonObject().get("reason").getAsString());
    }

    @Test
    public void levelPageShowsTipsAndRules() {
        UserLevelActivity a = Robolectric.buildActivity(UserLevelActivity.class).setup().get();
        List<String> text = TestBackend.visibleText(a.getWindow().getDecorView());
        assertEquals("会员等级", text.get(0));
        // Only the title position and at least three texts are checked; the whole list is the
        // failure message.
        assertTrue(text.toString(), text.size() >= 3);
    }

    @Test
    public void repliesShowTheirRewardDepositViewedAndStatus() {
        UserReplyFragment f = Feeds.host(new UserReplyFragment());
        // Each reply row gives title, reward, deposit state, status and time; only the first row
        // also carries the viewed note.
        assertEquals(Arrays.asList("求推荐语言学校", "￥50.0", "（已交付诚意金）", "进行中", "2024-04-29 10:00:00", "题主已浏览"),
                TestBackend.visibleText(Feeds.row(f.getView(), 0)));
        assertEquals(Arrays.asList("求木工师傅", "￥20.0", "（未交付诚意金）", "已完成（被选中）", "2024-04-28 10:00:00"),
                TestBackend.visibleText(Feeds.row(f.getView(), 1)));
    }
}
