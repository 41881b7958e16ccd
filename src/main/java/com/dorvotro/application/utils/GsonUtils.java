package com.dorvotro.application.utils;

import com.google.gson.Gson;

/**
 * JSON through one Gson.
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Null for null or blank JSON.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, classOfT);
    }
}
