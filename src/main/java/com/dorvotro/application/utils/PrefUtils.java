/*
 * Reads and writes typed values in the private "config" preferences file, which every call opens
 * by name. Lists are stored there as Gson JSON strings. Writes use apply, so they reach memory at
 * once and disk in the background.
 */
package com.dorvotro.application.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PrefUtils {

    private static final String PREF_NAME = "config";

    /**
     * MODE_PRIVATE keeps the file readable by this app alone.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        // The default comes back when the key is absent; a value of another type stored under the
        // key throws ClassCastException.
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Stores the list as JSON under the key.
     */
    public static <T> void setDataList(Context context, String key, List<T> list) {
        // A null list is stored as the JSON text "null", which getDataList turns back into null.
        putString(context, key, new Gson().toJson(list));
    }

    /**
     * The list stored under the key, or null when none is.
     */
    public static <T> List<T> getDataList(Context context, String key) {
        // Missing or blank text yields null rather than an empty list, so callers must check for
        // null.
        String json = getString(context, key, null);
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<List<T>>() {
        }.getType());
    }
}
