package com.dorvotro.application.core;

import android.app.Application;
import android.content.Context;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

/**
 * The application: keeps itself for getInstance, installs the leak watcher and starts the
 * activity tracker that BaseActivity asks about.
 */
public class CustomApplication extends Application {

    private static CustomApplication instance;

    private RefWatcher refWatcher;

    public static CustomApplication getInstance() {
        return instance;
    }

    /**
     * Null when the context does not belong to this application.
     */
    public static RefWatcher getRefWatcher(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof CustomApplication) {
            return ((CustomApplication) applicationContext).refWatcher;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        refWatcher = LeakCanary.install(this);
        AppStatusTracker.init(this);
    }
}
