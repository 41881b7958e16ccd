/*
 * Reads and writes the signed-in user's fields as preference values through PrefUtils, always
 * against CustomApplication.getInstance(), so callers pass no Context. Each getter pairs with a
 * setter on the same key, and a key that was never written reads back as 0, false or the empty
 * string.
 */
package com.dorvotro.application.utils;

import com.dorvotro.application.core.CustomApplication;

/**
 * 用户信息
 */
public class UserUtils {

    /**
     * Returns 0 until setUserId has stored an id.
     */
    public static int getUserId() {
        return PrefUtils.getInt(CustomApplication.getInstance(), "KEY_PREF_USER_ID", 0);
    }

    public static void setUserId(int userId) {
        PrefUtils.putInt(CustomApplication.getInstance(), "KEY_PREF_USER_ID", userId);
    }

    /**
     * Stores an int under the key getComplete reads; before any call getComplete yields 0.
     */
    public static void setComlete(int isCompleted) {
        PrefUtils.putInt(CustomApplication.getInstance(), "KEY_PREF_USER_ISCOMPLETE", isCompleted);
    }

    public static int getComplete() {
        return PrefUtils.getInt(CustomApplication.getInstance(), "KEY_PREF_USER_ISCOMPLETE", 0);
    }

    public static boolean isVip() {
        return PrefUtils.getBoolean(CustomApplication.getInstance(), "KEY_PREF_USER_ISVIP", false);
    }

    public static void setVip(boolean isVip) {
        PrefUtils.putBoolean(CustomApplication.getInstance(), "KEY_PREF_USER_ISVIP", isVip);
    }

    public static String getUserPhone() {
        return PrefUtils.getString(CustomApplication.getInstance(), "KEY_PREF_USER_PHONE", "");
    }

    public static void setUserPhone(String phone) {
        PrefUtils.putString(CustomApplication.getInstance(), "KEY_PREF_USER_PHONE", phone);
    }

    /**
     * Returns the empty string, not null, when no token has been stored.
     */
    public static String getUserToken() {
        return PrefUtils.getString(CustomApplication.getInstance(), "KEY_PREF_USER_TOKEN", "");
    }

    public static void setUserToken(String token) {
        PrefUtils.putString(CustomApplication.getInstance(), "KEY_PREF_USER_TOKEN", token);
    }

    public static String getUserIMToken() {
        return PrefUtils.getString(CustomApplication.getInstance(), "KEY_PREF_USER_IMTOKEN", "");
    }

    public static void setUserIMToken(String token) {
        PrefUtils.putString(CustomApplication.getInstance(), "KEY_PREF_USER_IMTOKEN", token);
    }

    /**
     * The push registration id is stored under its own key, separate from the user keys, and reads
     * back as the empty string until setRegId runs.
     */
    public static String getRegId() {
        return PrefUtils.getString(CustomApplication.getInstance(), "KEY_PREF_PUSH_REG_ID", "");
    }

    public static void setRegId(String regId) {
        PrefUtils.putString(CustomApplication.getInstance(), "KEY_PREF_PUSH_REG_ID", regId);
    }
}
