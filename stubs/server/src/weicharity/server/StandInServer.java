/*
 * The stand-in for the app's server: a small HTTP server on this machine's loopback that answers
 * the endpoints of Constants.ServerUrl with real work on the data it holds. The data is one JSON
 * object of tables (users, projects, ...) loaded from a file at start or handed in by a test.
 * Usage: java weicharity.server.StandInServer PORT DATA.json
 */
package weicharity.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    /** One endpoint: the request in, the reply out (success and info are added when missing). */
    public interface Endpoint {
        JSONObject answer(Request request) throws Exception;
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private JSONObject data = new JSONObject();
    private HttpServer http;

    public StandInServer() {
        Endpoints.register(this);
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Replaces the data it works on. */
    public synchronized void load(JSONObject data) {
        this.data = data;
    }

    public synchronized JSONObject data() {
        return data;
    }

    /** A table of the data, created empty when missing. */
    public synchronized JSONArray table(String name) {
        JSONArray table = data.getJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            data.put(name, table);
        }
        return table;
    }

    /** Starts on loopback; port 0 takes a free one. Returns the base URL, ending in "/". */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** Stores an upload and answers the URL it is served back from. */
    public synchronized String store(String saveName, byte[] bytes) {
        uploads.put(saveName, bytes);
        return baseUrl() + "upload/" + saveName;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/upload/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = uploads.get(path.substring("/upload/".length()));
                }
                send(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "image/jpeg");
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                System.out.println("[stand-in server] no endpoint " + path);
                send(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            Request request = new Request(exchange, readAll(exchange.getRequestBody()));
            JSONObject reply;
            synchronized (this) {
                reply = endpoint.answer(request);
            }
            if (reply.get("rawBody") instanceof byte[]) {
                System.out.println("[stand-in server] " + name + " " + request.params + " -> " + reply.getString("rawType"));
                send(exchange, 200, (byte[]) reply.get("rawBody"), reply.getString("rawType"));
                return;
            }
            if (!reply.containsKey("success")) reply.put("success", true);
            if (!reply.containsKey("info")) reply.put("info", reply.getBooleanValue("success") ? "成功" : "失败");
            System.out.println("[stand-in server] " + name + " " + request.params + " -> " + reply.getBooleanValue("success"));
            send(exchange, 200, JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        server.load(JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)));
        System.out.println("[stand-in server] listening at " + server.start(Integer.parseInt(args[0])));
    }
}
