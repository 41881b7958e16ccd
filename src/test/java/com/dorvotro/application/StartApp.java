package com.dorvotro.application;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.dorvotro.application.ui.LoginActivity;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.ui.WelcomeActivity;
import com.dorvotro.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the backend stand-in with stubs/server/data.json, then the
 * app under Robolectric from its launcher activity, printing the text of each screen it reaches.
 * Given -Dphone and -Dpassword, it signs in through the Login screen's own fields and button.
 * Not a test of its own: Surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("port", 0), Paths.get("stubs/server/data.json"));
        System.setProperty("api.base", "http://127.0.0.1:" + server.port() + "/");
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port() + "/");

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(welcome);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LoginActivity login = TestBackend.next(welcome, LoginActivity.class);
        print(login);

        String phone = System.getProperty("phone");
        String password = System.getProperty("password");
        if (phone != null && password != null) {
            ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
            ((EditText) login.findViewById(R.id.etPwd)).setText(password);
            login.findViewById(R.id.btnLogin).performClick();
            TestBackend.settle();
            if (shadowOf(login).peekNextStartedActivity() == null) {
                System.out.println("Not signed in: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            } else {
                print(TestBackend.next(login, MainActivity.class));
            }
        }
        server.stop();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : TestBackend.visibleText(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
