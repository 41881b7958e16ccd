package com.dorvotro.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotro.application.utils.UserUtils;
import com.dorvotro.stub.server.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' side of the backend stand-in: started once in-process with the tests' own data
 * (src/test/resources/backend.json), with Api pointed at it through "api.base"; reset before each
 * case. Also waits for the app's calls to come back on the main looper.
 */
public final class TestBackend {

    private static BackendServer server;
    private static int port;
    private static boolean down;
    private static Path data;
    private static String phone;
    private static String password;

    private TestBackend() {
    }

    /** Starts the stand-in (once), or puts its data back (back online if a test left it off), and signs the app out. */
    public static void reset() {
        reset("/backend.json");
    }

    /** The same with another data file of the tests' resources, such as "/backend.json". */
    public static void reset(String resource) {
        phone = null;
        try {
            data = Paths.get(TestBackend.class.getResource(resource).toURI());
            if (server == null) {
                server = BackendServer.start(0, data);
                port = server.port();
                System.setProperty("api.base", base());
            } else if (down) {
                online();
            } else {
                server.reset(data);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        UserUtils.setUserToken("");
        UserUtils.setComlete(0);
    }

    /** Takes the stand-in off the network, as a dropped connection does: the app's calls fail. */
    public static void offline() {
        server.stop();
        down = true;
    }

    /** Brings it back at the same address with its data file as reset left it; a signed-in user signs in again. */
    public static void online() {
        try {
            server = BackendServer.start(port, data);
            down = false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (phone != null) {
            signIn(phone, password);
        }
    }

    public static String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Calls the stand-in directly (form POST) and answers its envelope. */
    public static JsonObject call(String path, String token, String... params) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a user of the data in, as a finished login leaves the app. */
    public static String signIn(String phone, String password) {
        String token = call("mine/login", null, "name", phone, "password", password).get("data").getAsString();
        TestBackend.phone = phone;
        TestBackend.password = password;
        UserUtils.setUserToken(token);
        UserUtils.setUserPhone(phone);
        UserUtils.setComlete(1);
        return token;
    }

    /** Runs the main looper until no call is in flight and nothing is due. */
    public static void settle() {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            looper.idle();
            sleep();
        } while ((OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0 || !looper.isIdle())
                && System.currentTimeMillis() < end);
        looper.idle();
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return activity;
    }

    /** The text a person sees on the screen: each shown TextView's text (or its hint when empty). */
    public static List<String> visibleText(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if ((t == null || t.length() == 0) && v instanceof EditText) {
                t = ((TextView) v).getHint();
            }
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
