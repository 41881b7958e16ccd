package com.dorvotro.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer). One request: its parameters gathered from the
 * query, a form body, a multipart body (text fields as parameters, files apart) or a JSON body
 * (its top-level fields as parameters when it is an object), the caller's token (header "token"),
 * and the store it acts on.
 */
public class Req {

    /** A file part of a multipart body. */
    static class Upload {
        String field;
        String filename;
        String contentType;
        byte[] bytes;
    }

    final String method;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Upload> uploads = new ArrayList<>();
    final byte[] body;
    final String contentType;
    final String token;
    final Store store;
    /** The address the caller used, like "http://127.0.0.1:8080/". */
    final String base;

    Req(String method, String path, String query, String contentType, byte[] body, String token, String base, Store store) {
        this.method = method;
        this.path = path;
        this.contentType = contentType == null ? "" : contentType;
        this.body = body;
        this.store = store;
        this.base = base;
        parseForm(query);
        String ct = this.contentType.toLowerCase();
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (ct.startsWith("multipart/")) {
            parseMultipart();
        } else if (body.length > 0) {
            JsonElement json = json();
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
        String t = token;
        if (t == null || t.isEmpty()) t = params.get("token");
        this.token = t;
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart() {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                boundary = part.substring(9);
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLine(start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            readPart(start, end);
            pos = next;
        }
    }

    private int skipLine(int i) {
        while (i < body.length && body[i] != '\n') i++;
        return i + 1;
    }

    private void readPart(int start, int end) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headerEnd = indexOf(body, sep, start);
        int dataStart;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) return;
            dataStart = headerEnd + 2;
        } else {
            dataStart = headerEnd + 4;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null, filename = null, type = null;
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attr(line, "name");
                filename = attr(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        if (name == null) return;
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (filename != null) {
            Upload u = new Upload();
            u.field = name;
            u.filename = filename;
            u.contentType = type;
            u.bytes = data;
            uploads.add(u);
        } else {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String header, String key) {
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) {
                String v = part.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The body as JSON, or null when it is not JSON. */
    JsonElement json() {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (!(s.startsWith("{") || s.startsWith("["))) return null;
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The parameter, or null. */
    String p(String k) {
        return params.get(k);
    }

    /** The parameter, or def when missing or empty. */
    String p(String k, String def) {
        String v = params.get(k);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    /** The parameter, refused with msg when missing or empty. */
    String need(String k, String msg) {
        String v = p(k, null);
        if (v == null) throw Refusal.bad(msg);
        return v;
    }

    int i(String k, int def) {
        String v = p(k, null);
        if (v == null) return def;
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double d(String k, double def) {
        String v = p(k, null);
        if (v == null) return def;
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The signed-in user, or null. */
    JsonObject userOrNull() {
        if (token == null) return null;
        Integer id = store.tokens.get(token);
        return id == null ? null : store.user(id);
    }

    /** The signed-in user; refused with 401 "请先登录" without a valid token. */
    JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) throw Refusal.login();
        return u;
    }

    int userId() {
        return J.i(user(), "id");
    }

    /**
     * One page of the list, by the page number in pageParam (first is the number the callers start
     * at, 0 or 1) and the size in "size"/"pageSize" when sent, else defSize.
     */
    <T> List<T> page(List<T> all, String pageParam, int first, int defSize) {
        int size = i("size", i("pageSize", defSize));
        if (size <= 0) size = defSize;
        int page = i(pageParam, first) - first;
        if (page < 0) page = 0;
        int from = page * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
