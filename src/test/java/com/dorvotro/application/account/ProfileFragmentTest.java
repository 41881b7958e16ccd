/*
 * Exercises the profile tab, item index 4 of MainActivity's bottom bar, on the issue5 data with
 * the first user signed in. Each case builds MainActivity through a kept controller, settles, and
 * selects the tab. Menu entries are checked by the intent each click starts, reloading by changing
 * data on the backend directly, and logout by the token afterwards and the intent that restarts
 * the main screen.
 */
package com.dorvotro.application.account;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.model.EventBean;
import com.dorvotro.application.model.MineBean;
import com.dorvotro.application.ui.AddressListActivity;
import com.dorvotro.application.ui.ContactUsActivity;
import com.dorvotro.application.ui.CustomListActivity;
import com.dorvotro.application.ui.LoginActivity;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.ui.MineLimitActivity;
import com.dorvotro.application.ui.OrderListActivity;
import com.dorvotro.application.ui.RefundListActivity;
import com.dorvotro.application.ui.UpdateTaxInfoActivity;
import com.dorvotro.application.ui.UpdateUserInfoActivity;
import com.dorvotro.application.utils.UserUtils;
import com.dorvotro.application.widgets.bottombarlayout.BottomBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab (MainActivity's fifth) on the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private String token;
    /**
     * The controller is kept so the logout case can deliver a new intent to the same MainActivity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestBackend.reset("/issue5-data.json");
        token = TestBackend.signIn("13800000001", "123456");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestBackend.settle();
        // Selecting the fifth bottom item shows the profile tab, whose data then loads during the
        // settle.
        tab(4);
    }

    private void tab(int position) {
        ((BottomBarLayout) main.findViewById(R.id.bbl)).getBottomItem(position).performClick();
        TestBackend.settle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call sees only
     * the activity this click started.
     */
    private Intent open(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsTheUsersDataAndOpensEachMenuEntry() {
        assertEquals("张三", text(R.id.tvUserName));
        assertEquals("可用额度 ￥48800.0", text(R.id.tvBalance));
        assertEquals("余额 ￥3000.0", text(R.id.tvPay));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivUserPhoto).getVisibility());

        // The position of each entry in this array is the tab index it must pass as key_id, from
        // all orders at 0 to the fifth tab at 4.
        int[] orderEntries = {R.id.tvMoreOrder, R.id.tvUnPay, R.id.tvUnDelivery, R.id.tvDelivery, R.id.tvReceive};
        for (int tab = 0; tab < orderEntries.length; tab++) {
            Intent i = open(orderEntries[tab]);
            assertEquals(OrderListActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(tab, i.getIntExtra("key_id", -1));
        }
        assertEquals(AddressListActivity.class.getName(), open(R.id.tvAddress).getComponent().getClassName());
        assertEquals(RefundListActivity.class.getName(), open(R.id.tvRefund).getComponent().getClassName());
        assertEquals(CustomListActivity.class.getName(), open(R.id.tvCustom).getComponent().getClassName());
        assertEquals(UpdateUserInfoActivity.class.getName(), open(R.id.tvAccount).getComponent().getClassName());
        assertEquals(UpdateTaxInfoActivity.class.getName(), open(R.id.tvTaxInfo).getComponent().getClassName());
        assertEquals(ContactUsActivity.class.getName(), open(R.id.tvContact).getComponent().getClassName());
        // The supply entry opens the same screen as the account entry.
        assertEquals(UpdateUserInfoActivity.class.getName(), open(R.id.tvSupply).getComponent().getClassName());
        Intent limit = open(R.id.tvMyBalance);
        assertEquals(MineLimitActivity.class.getName(), limit.getComponent().getClassName());
        // The limit screen gets the loaded profile as a serialized MineBean under key_bean.
        assertEquals("张三", ((MineBean) limit.getSerializableExtra("key_bean")).getUsername());
    }

    @Test
    public void reloadsWhenShownAgainAndOnItsOwnEventOnly() {
        // The nickname is changed on the backend only. Switching to another tab and back makes the
        // profile reload and show it.
        TestBackend.call("mine/update/nickname", token, "nickName", "张三丰");
        tab(0);
        tab(4);
        assertEquals("张三丰", text(R.id.tvUserName));

        TestBackend.call("mine/update/nickname", token, "nickName", "张老三");
        // An event with another name leaves the shown data stale. Only an event named
        // "ProfileFragment" makes the tab reload.
        EventBus.getDefault().post(new EventBean("SomeOtherScreen"));
        TestBackend.settle();
        assertEquals("张三丰", text(R.id.tvUserName));
        EventBus.getDefault().post(new EventBean("ProfileFragment"));
        TestBackend.settle();
        assertEquals("张老三", text(R.id.tvUserName));
    }

    @Test
    public void logoutSignsOutAndLeavesTheMainScreen() {
        // Logging out clears the app's stored token, and the backend then answers code 401 to the
        // old one.
        main.findViewById(R.id.btnLogout).performClick();
        TestBackend.settle();
        assertEquals("", UserUtils.getUserToken());
        assertEquals(401, TestBackend.call("mall/info", token).get("code").getAsInt());

        // Logout starts MainActivity again. Delivering that intent to the running instance through
        // the controller makes it finish.
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back);
        assertTrue(main.isFinishing());

        // Started again, the app asks for a login instead of going on to the main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A freshly started login screen stays open with its button shown, rather than moving on
        // as it would for a signed-in user.
        assertNotEquals(true, login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
    }
}
