/*
 * Stand-in for the association's server, which can't be had: a small working replacement that
 * answers every call the app makes (../shared/API.md) the way the app's own parsing code reads
 * it, on state kept in memory (Store). It listens on 127.0.0.1; POST calls live under /api, and
 * GET serves the seeded pictures (/files/...), the uploaded files (/uploads/...), the in-app
 * pages (/pages/...) and the app's store page (/store/apps/details), which SplashScreen's update
 * check reads when the association.store.url setting points at it.
 *
 * Alone: java -cp <classes>:json-20260814.jar stubserver.AssociationServer [port] [dataDir]
 * In tests: AssociationServer.start(0, tempDir), then baseUrl() and stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AssociationServer {

    private final HttpServer http;
    private final Store store;
    private final AccountCalls accounts;
    private final ContentCalls contents;
    private boolean verbose;

    private AssociationServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        accounts = new AccountCalls(store);
        contents = new ContentCalls(store);
    }

    /** Starts on 127.0.0.1 (port 0: any free port) with the seed in stubs/server. */
    public static AssociationServer start(int port, File dataDir) throws IOException, JSONException {
        return start(port, dataDir, new File("stubs/server"));
    }

    /**
     * Starts on 127.0.0.1 with the seed file and pictures of home (seed.json, files/); uploads
     * and mail.txt go to dataDir.
     */
    public static AssociationServer start(int port, File dataDir, File home) throws IOException, JSONException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        String site = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        dataDir.mkdirs();
        final AssociationServer server = new AssociationServer(http, new Store(home, dataDir, site));
        server.store.uploads.mkdirs();
        http.createContext("/", exchange -> server.handle(exchange));
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What Const.APPLICATION_HOST_URL should be: http://127.0.0.1:PORT/api */
    public String baseUrl() {
        return store.site + "api";
    }

    public void stop() {
        http.stop(0);
    }

    /** Runs the server alone: [port, default 8080] [data dir for uploads and mail.txt, default stubs/server]. */
    public static void main(String[] args) throws IOException, JSONException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server");
        AssociationServer server = start(port, dataDir);
        server.verbose = true;
        System.out.println("Association server stand-in: " + server.baseUrl() + " (mail goes to "
                + server.store.mail.getPath() + ")");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                serveFile(exchange, path);
                return;
            }
            Map<String, String> params = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String call = path.toLowerCase().startsWith("/api/") ? path.substring(4) : path;
            String reply = accounts.answer(call.toLowerCase(), params);
            if (reply == null) {
                reply = contents.answer(call.toLowerCase(), params);
            }
            if (verbose) {
                System.out.println("POST " + path + " " + params.getOrDefault("Command", "") + " -> "
                        + (reply == null ? "404" : reply.length() > 200 ? reply.substring(0, 200) + "..." : reply));
            }
            if (reply == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("No such call: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The body as form fields, or as a JSON object when it starts with '{' (whatever its content type). */
    static Map<String, String> params(String body) throws JSONException {
        Map<String, String> params = new HashMap<>();
        String text = body.trim();
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = json.get(key);
                params.put(key, value == JSONObject.NULL ? "" : String.valueOf(value));
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException, JSONException {
        String name = new File(path).getName();
        byte[] data = null;
        String type = "application/octet-stream";
        if (path.equals("/store/apps/details")) {
            data = storePage().getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (path.startsWith("/pages/") && store.seed.getJSONObject("pages").has(name)) {
            data = store.seed.getJSONObject("pages").getString(name).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            File file = path.startsWith("/files/") ? new File(store.files, name)
                    : path.startsWith("/uploads/") ? new File(store.uploads, name) : null;
            if (file != null && file.isFile()) {
                data = Files.readAllBytes(file.toPath());
                if (data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P') {
                    type = "image/png";
                } else if (data.length > 2 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8) {
                    type = "image/jpeg";
                }
            }
        }
        if (data == null) {
            send(exchange, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, data);
        }
    }

    /**
     * The app's store page: the seed's storeDetails, each as a ".hAyfc .htlgb" element, with the
     * seed's storeVersion 8th, where the update check reads the published version.
     */
    private String storePage() throws JSONException {
        JSONArray seeded = store.seed.getJSONArray("storeDetails");
        List<JSONArray> details = new ArrayList<>();
        for (int i = 0; i < seeded.length(); i++) {
            details.add(seeded.getJSONArray(i));
        }
        details.add(Math.min(7, details.size()), new JSONArray().put("Current Version").put(store.seed.getString("storeVersion")));
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><title>Store listing</title></head><body>\n");
        for (JSONArray detail : details) {
            page.append("<div class=\"hAyfc\"><div>").append(detail.getString(0))
                    .append("</div><span class=\"htlgb\">").append(detail.getString(1)).append("</span></div>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    // Replies: JSON objects with rows in arrays; a row's "Response" holds the status word.

    static JSONObject row(String response) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("Response", response);
        return row;
    }

    static String table(JSONArray rows) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("Table", rows);
        return reply.toString();
    }

    static String status(String response) throws JSONException {
        return table(new JSONArray().put(row(response)));
    }

    static String value(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}
