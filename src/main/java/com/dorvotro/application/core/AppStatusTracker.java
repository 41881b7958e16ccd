package com.dorvotro.application.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorvotro.application.utils.UserUtils;

/**
 * Follows the app's activities to tell whether the app is in the foreground, and gives the
 * status BaseActivity builds its screens by.
 */
public class AppStatusTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * No user signed in.
     */
    public static final int STATUS_LOGOUT = 0;
    /**
     * A user is signed in.
     */
    public static final int STATUS_ONLINE = 2;

    /**
     * Time in the background after which a returning signed-in user is asked for the gesture
     * password.
     */
    private static final long MAX_INTERVAL = 5 * 60 * 1000;

    private static AppStatusTracker tracker;

    /**
     * Activities started and not yet stopped; 0 means the app is in the background.
     */
    private int activeCount;
    /**
     * When the app last went to the background, 0 before it ever did.
     */
    private long backgroundSince;

    private AppStatusTracker(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public static void init(Application application) {
        tracker = new AppStatusTracker(application);
    }

    public static AppStatusTracker getInstance() {
        return tracker;
    }

    public int getAppStatus() {
        return UserUtils.getUserId() > 0 ? STATUS_ONLINE : STATUS_LOGOUT;
    }

    /**
     * True when a signed-in user brings the app back after more than five minutes in the
     * background. Meant for an activity's onStart before its super call, while the app still
     * counts as being in the background.
     */
    public boolean checkIfShowGesture() {
        return activeCount == 0
                && backgroundSince > 0
                && System.currentTimeMillis() - backgroundSince > MAX_INTERVAL
                && getAppStatus() == STATUS_ONLINE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeCount--;
        if (activeCount == 0) {
            backgroundSince = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
