package com.dorvotro.application.utils;

import android.widget.Toast;

import com.dorvotro.application.core.CustomApplication;

/**
 * Shows toasts through the application context; a new toast replaces the one still showing.
 */
public class ToastUtils {

    private static ToastUtils instance;

    private Toast toast;

    private ToastUtils() {
    }

    public static synchronized ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(int resId) {
        showToast(CustomApplication.getInstance().getString(resId));
    }

    public void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * A toast only knows short and long: two seconds or more shows it long.
     */
    public void showToast(String text, int durationMillis) {
        show(text, durationMillis >= 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    private void show(String text, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(CustomApplication.getInstance(), text, duration);
        toast.show();
    }
}
