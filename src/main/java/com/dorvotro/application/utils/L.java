/*
 * Forwards messages to android.util.Log under the fixed tag "shopping" at debug, info or error
 * level, only while DEBUG is true.
 */
package com.dorvotro.application.utils;

import android.util.Log;

public class L {
    /**
     * Starts false, so nothing is logged until some code sets it.
     */
    public static boolean DEBUG = false;
    private static final String TAG = "shopping";

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }
}
