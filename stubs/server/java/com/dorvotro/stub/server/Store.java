package com.dorvotro.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer). The in-memory store, loaded from the JSON data
 * file: every top-level array of objects is a collection of records (users, products, orders, ...),
 * every other top-level value is a single setting (the contact page, the refund reasons, ...).
 * Besides the records it holds the sign-in state: issued SMS codes, tokens, and uploaded files.
 * Handlers run one at a time (BackendServer locks the store), so nothing here is synchronized.
 */
public class Store {

    private final Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
    private final Map<String, JsonElement> singles = new LinkedHashMap<>();

    /** Issued SMS codes by phone. */
    final Map<String, String> codes = new HashMap<>();
    /** Signed-in users: token to user id. */
    final Map<String, Integer> tokens = new HashMap<>();
    /** One-time codes handed out by the phone check (register), by phone. */
    final Map<String, String> vcodes = new HashMap<>();
    /** Uploaded files by name, with their content types. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();

    final SecureRandom random = new SecureRandom();

    Store(JsonObject root) {
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            JsonElement v = e.getValue();
            boolean records = v.isJsonArray();
            if (records) {
                for (JsonElement item : v.getAsJsonArray()) {
                    if (!item.isJsonObject()) {
                        records = false;
                        break;
                    }
                }
            }
            if (records) {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement item : v.getAsJsonArray()) l.add(item.getAsJsonObject());
                lists.put(e.getKey(), l);
            } else {
                singles.put(e.getKey(), v);
            }
        }
    }

    static Store load(Path dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    /** Takes over the other store's contents, dropping this one's. */
    void replaceWith(Store other) {
        lists.clear();
        lists.putAll(other.lists);
        singles.clear();
        singles.putAll(other.singles);
        codes.clear();
        tokens.clear();
        vcodes.clear();
        files.clear();
        fileTypes.clear();
    }

    /** The live collection of that kind (created empty when the data file has none). */
    List<JsonObject> list(String kind) {
        List<JsonObject> l = lists.get(kind);
        if (l == null) {
            l = new ArrayList<>();
            lists.put(kind, l);
        }
        return l;
    }

    /** A single setting, or null. */
    JsonElement single(String key) {
        return singles.get(key);
    }

    /** A single setting that is an object (created empty when missing). */
    JsonObject object(String key) {
        JsonElement e = singles.get(key);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            singles.put(key, e);
        }
        return e.getAsJsonObject();
    }

    JsonObject byId(String kind, int id) {
        return find(kind, "id", String.valueOf(id));
    }

    /** The first record of that kind whose field equals the value (loosely), or null. */
    JsonObject find(String kind, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : list(kind)) if (J.is(o, field, value)) return o;
        return null;
    }

    /** Every record of that kind whose field equals the value (loosely). */
    List<JsonObject> all(String kind, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(kind)) if (J.is(o, field, value)) out.add(o);
        return out;
    }

    int nextId(String kind) {
        int max = 0;
        for (JsonObject o : list(kind)) max = Math.max(max, J.i(o, "id"));
        return max + 1;
    }

    /** Adds the record, giving it the next id when it has none. */
    JsonObject add(String kind, JsonObject rec) {
        if (!rec.has("id")) rec.addProperty("id", nextId(kind));
        list(kind).add(rec);
        return rec;
    }

    JsonObject user(int id) {
        return byId("users", id);
    }

    /** A random string of digits. */
    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** A random token. */
    String token() {
        StringBuilder b = new StringBuilder();
        String chars = "0123456789abcdef";
        for (int i = 0; i < 32; i++) b.append(chars.charAt(random.nextInt(16)));
        return b.toString();
    }
}
