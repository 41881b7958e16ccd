package com.dorvotro.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The backend stand-in: a small HTTP server (the JDK's com.sun.net.httpserver and Gson) that plays
 * the app's own backend for the paths in the app's constant/Api. It is this project's own code, not
 * the real backend. It loads a JSON data file into an in-memory Store and answers every path with
 * the envelope the app's BaseBean reads: {"code", "msg", "data", "resultData"} (code 200 is
 * success; the payload goes in both data and resultData). Answers are computed from the store and
 * the request; writes change the store. A call that needs a user and has no valid token (header
 * "token") answers code 401 "请先登录"; other refusals answer code 400 with a Chinese msg.
 * No SMS can be sent, so the codes it would send are printed: "code for PHONE: CODE".
 * It also serves uploaded files (uploads/NAME), plain one-colour placeholder pictures for the
 * pictures the data file names (img/NAME.png), and the gift and game pages opened in a WebView
 * (goods/detail/ID, game/ID). The text "{base}" in a stored value stands for the address the caller used.
 *
 * Started in-process by the tests and the start command (start(port, dataFile)), or on its own:
 * java ... com.dorvotro.stub.server.BackendServer [port] [data file].
 */
public class BackendServer {

    /** One path's handler: answers the payload (or a Reply), or throws a Refusal. */
    interface Route {
        Object handle(Req r) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new Gson();

    private BackendServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        AccountHandlers.register(this);
        MallHandlers.register(this);
        MineHandlers.register(this);
        SocialHandlers.register(this);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Loads the data file and starts listening on the loopback address (port 0: any free port). */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        Store store = Store.load(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer s = new BackendServer(http, store);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Loads the data file again in place of all the store holds (codes, tokens and uploads go too). */
    public void reset(Path dataFile) throws IOException {
        Store fresh = Store.load(dataFile);
        synchronized (store) {
            store.replaceWith(fresh);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        BackendServer s = start(port, data);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port() + "/ with " + data.toAbsolutePath());
    }

    /** Registers the handler of a path such as "mine/login". */
    void on(String path, Route route) {
        routes.put(path, route);
    }

    Store store() {
        return store;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            while (path.startsWith("/")) path = path.substring(1);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            String base = "http://" + host + "/";
            byte[] body = readAll(ex.getRequestBody());

            if (path.startsWith("uploads/")) {
                byte[] file;
                String type;
                synchronized (store) {
                    file = store.files.get(path.substring(8));
                    type = store.fileTypes.get(path.substring(8));
                }
                if (file == null) send(ex, 404, "text/plain; charset=utf-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, type == null ? "application/octet-stream" : type, file);
                return;
            }
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", placeholderPng(path));
                return;
            }
            if (path.startsWith("goods/detail/")) {
                String html;
                synchronized (store) {
                    html = SocialHandlers.goodsPage(store, path.substring(13), base);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("game/")) {
                String html;
                synchronized (store) {
                    html = SocialHandlers.gamePage(store, path.substring(5), base);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);

            Route route = routes.get(path);
            JsonObject env = new JsonObject();
            if (route == null) {
                env.addProperty("code", 404);
                env.addProperty("msg", "接口不存在");
                sendJson(ex, 404, env, base);
                return;
            }
            Req req = new Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body,
                    ex.getRequestHeaders().getFirst("token"), base, store);
            try {
                Object result;
                synchronized (store) {
                    result = route.handle(req);
                }
                String msg = "成功";
                if (result instanceof Reply) {
                    msg = ((Reply) result).msg;
                    result = ((Reply) result).payload;
                }
                JsonElement payload = result == null ? JsonNull.INSTANCE
                        : result instanceof JsonElement ? ((JsonElement) result).deepCopy() : gson.toJsonTree(result);
                env.addProperty("code", 200);
                env.addProperty("msg", msg);
                env.add("data", payload);
                env.add("resultData", payload);
            } catch (Refusal r) {
                env.addProperty("code", r.code);
                env.addProperty("msg", r.getMessage());
            }
            sendJson(ex, 200, env, base);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject env = new JsonObject();
            env.addProperty("code", 500);
            env.addProperty("msg", "服务器错误：" + e);
            sendJson(ex, 500, env, "");
        } finally {
            ex.close();
        }
    }

    private void sendJson(HttpExchange ex, int status, JsonObject env, String base) throws IOException {
        String text = gson.toJson(env).replace("{base}", base);
        send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour, the colour picked from the name, for the pictures the data names. */
    static byte[] placeholderPng(String name) throws IOException {
        int w = 64, h = 64;
        int hash = name.hashCode();
        // Mid-tone colours, so that text drawn over them stays readable.
        int r = 96 + (hash & 0x7f), g = 96 + ((hash >> 8) & 0x7f), b = 96 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[h * (1 + w * 3)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) r;
                raw[p++] = (byte) g;
                raw[p++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
