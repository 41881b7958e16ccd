/*
 * Tests SettingActivity for a user signed in by setUp: the values it loads, the push switch
 * written back to the backend, and logout. The Wi-Fi-only picture rule is tested on
 * GlideImgManager directly. Robolectric's ConnectivityManager shadow sets the active network to
 * mobile or Wi-Fi, and PrefUtils turns the preference on. The token from signIn is kept so the
 * backend can be asked about the same user after the screen changes it.
 */
package com.dorvotro.application.settings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.ui.SettingActivity;
import com.dorvotro.application.utils.PrefUtils;
import com.dorvotro.application.utils.UserUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingActivity: the settings loaded, the push switch saved, the Wi-Fi-only pictures, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private String token;

    @Before
    public void setUp() {
        TestBackend.reset();
        token = TestBackend.signIn("13800000001", "123456");
    }

    private SettingActivity open() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings are loaded from the backend, so the call is settled before the screen is
        // returned.
        TestBackend.settle();
        return a;
    }

    @Test
    public void settingsLoadedAndPushSwitchSaved() {
        SettingActivity a = open();
        // The bound phone is shown with a plus prefix, and the bind row offers to change it.
        assertEquals("+13800000001", ((TextView) a.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("去换绑", ((TextView) a.findViewById(R.id.tvBindPhone)).getText().toString());
        ToggleButton push = (ToggleButton) a.findViewById(R.id.togglePsuh);
        // Push starts switched on for this user.
        assertTrue(push.isChecked());

        push.performClick();
        TestBackend.settle();
        // One click turns push off. The backend then reports accept as false, and a newly opened
        // screen shows the switch off too.
        assertFalse(TestBackend.call("mine/setting", token).getAsJsonObject("resultData").get("accept").getAsBoolean());
        assertFalse(((ToggleButton) open().findViewById(R.id.togglePsuh)).isChecked());
    }

    @Test
    public void wifiOnlyPicturesLoadNothingOffWifi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected mobile network; later connectivity queries see
        // it until it is replaced.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        String url = TestBackend.base() + "img/u1.png";

        ImageView offSetting = new ImageView(context);
        GlideImgManager.loadImage(context, url, offSetting);
        // With the preference not set, the picture loads even off Wi-Fi.
        assertNotNull(offSetting.getDrawable());

        PrefUtils.putBoolean(context, "KEY_PREF_WIFI_PICTURE_ON", true);
        ImageView onMobile = new ImageView(context);
        GlideImgManager.loadImage(context, url, onMobile);
        // With Wi-Fi-only on, loading over mobile leaves the view without a drawable.
        assertNull(onMobile.getDrawable());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ImageView onWifi = new ImageView(context);
        GlideImgManager.loadImage(context, url, onWifi);
        // The same call over Wi-Fi sets a drawable again, so only the network type made the
        // difference.
        assertNotNull(onWifi.getDrawable());
    }

    @Test
    public void logoutSignsOutAndOpensProfileTab() {
        SettingActivity a = open();
        a.findViewById(R.id.tvLogout).performClick();
        TestBackend.settle();

        // Logout leaves the stored token as the empty string.
        assertEquals("", UserUtils.getUserToken());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("key_home_action", 0));
        assertTrue(a.isFinishing());
        // The old token is refused with 401 afterwards, so logout also ended the session on the
        // backend.
        assertEquals(401, TestBackend.call("mine/setting", token).get("code").getAsInt());
    }
}
