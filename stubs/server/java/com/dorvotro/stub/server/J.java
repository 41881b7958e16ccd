package com.dorvotro.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer). Small helpers for reading and building the
 * JSON records the store holds.
 */
final class J {

    private J() {
    }

    /** A Java value as JSON: JsonElement as is, numbers, strings, booleans, collections and maps. */
    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(el(o));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), el(e.getValue()));
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** An object from key/value pairs: obj("id", 1, "name", "a"). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        return (JsonArray) el(items);
    }

    /** The field as text, "" when missing or null. */
    static String s(JsonObject o, String k) {
        if (o == null) return "";
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        return e.toString();
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static double d(JsonObject o, String k) {
        String s = s(o, k);
        if (s.isEmpty()) return 0;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(JsonObject o, String k) {
        String s = s(o, k);
        return s.equals("true") || s.equals("1");
    }

    /** The array field, or a new empty array stored there when it is missing. */
    static JsonArray list(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(k, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /** The object field, or null. */
    static JsonObject o(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }

    /** A copy holding only the named fields; "to=from" copies field from under the name to. */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            String to = k, from = k;
            int eq = k.indexOf('=');
            if (eq > 0) {
                to = k.substring(0, eq);
                from = k.substring(eq + 1);
            }
            JsonElement e = src.get(from);
            if (e != null) o.add(to, e.deepCopy());
        }
        return o;
    }

    /** Loose equality of a field with a request value: "2" matches 2 and 2.0. */
    static boolean is(JsonObject o, String k, String value) {
        String s = s(o, k);
        if (s.equals(value)) return true;
        try {
            return Double.parseDouble(s) == Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Money rounded to cents. */
    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Whether any of the named fields contains the keyword (empty keyword matches all). */
    static boolean contains(JsonObject o, String keyword, String... fields) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        for (String f : fields) if (s(o, f).contains(keyword.trim())) return true;
        return false;
    }
}
