/*
 * Stand-in for the app's own backend, which can't be had here: an HTTP server on 127.0.0.1 that
 * keeps its data in memory, seeded from stubs/backend/seed*.json, and answers each endpoint of
 * AppConfig (one path per field, the field's name in lower case) in the backend's shape
 * {resultCode, resultMsg, data}. Each area registers its endpoints in its own Routes class. The
 * same endpoints are served over HTTPS on a second port (the online cashier's page is an https
 * address), with the self-signed certificate for 127.0.0.1 in stubs/backend/backend.p12.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer {
    public static final File HOME = new File("stubs/backend");

    /** One endpoint: answers the request's data, or throws Fail. */
    public interface Route {
        Object handle(Request request) throws Fail;
    }

    /** A refusal, sent as resultCode 0 (or the code given) with its message. */
    public static class Fail extends Exception {
        final int code;

        public Fail(String msg) {
            this(0, msg);
        }

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply sent as it is (a page, a file), not wrapped as {resultCode, resultMsg, data}. */
    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A request's parameters (query and form), with the user its access_token names. */
    public class Request {
        public final Map<String, String> params;
        /** The request's body and its Content-Type, for what is not a form (multipart uploads). */
        public byte[] body = new byte[0];
        public String contentType = "";

        Request(Map<String, String> params) {
            this.params = params;
        }

        public String param(String name) throws Fail {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Fail("缺少参数 " + name);
            }
            return value;
        }

        public String param(String name, String defValue) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? defValue : value;
        }

        public JSONObject user() throws Fail {
            String token = param("access_token", "");
            for (Object o : table("users")) {
                JSONObject user = (JSONObject) o;
                if (token.equals(user.getString("accessToken"))) {
                    return user;
                }
            }
            throw new Fail(1030101, "访问令牌已失效");
        }

        public String baseUrl() {
            return BackendServer.this.baseUrl();
        }
    }

    private final HttpServer server;
    private final HttpsServer https;
    private final JSONObject data;
    private final Map<String, Route> routes = new HashMap<>();

    private BackendServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        https.createContext("/", this::serve);
        CoreRoutes.register(this);
        StationRoutes.register(this);
        Inew1Routes.register(this);
        GroupbuyRoutes.register(this);
        MeRoutes.register(this);
        WebRoutes.register(this);
        AlarmRoutes.register(this);
        MsgRoutes.register(this);
        Inew2Routes.register(this);
        EzRoutes.register(this, server);
        HomeRoutes.register(this);
    }

    /** Starts a server on a free port of 127.0.0.1 with a fresh copy of the seed data: every seed*.json. */
    public static BackendServer start() throws IOException {
        JSONObject data = new JSONObject(true);
        File[] seeds = HOME.listFiles((dir, name) -> name.startsWith("seed") && name.endsWith(".json"));
        Arrays.sort(seeds);
        for (File seed : seeds) {
            data.putAll(JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
        }
        BackendServer backend = new BackendServer(data);
        backend.server.start();
        backend.https.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        https.stop(0);
    }

    /** TLS with the key of backend.p12, trusting its certificate: the HTTPS side's, and a client's that reads it. */
    public static SSLContext ssl() throws IOException {
        char[] password = "backend".toCharArray();
        try (InputStream in = new FileInputStream(new File(HOME, "backend.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return ssl;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String httpsUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
    }

    public void route(String name, Route route) {
        routes.put(name, route);
    }

    /** A table of the data, made empty when the seed has none. */
    public synchronized JSONArray table(String name) {
        JSONArray table = data.getJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            data.put(name, table);
        }
        return table;
    }

    public synchronized JSONObject object(String name) {
        return data.getJSONObject(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("files/")) {
                File file = new File(HOME, path);
                if (!file.isFile() || !file.getCanonicalPath().startsWith(new File(HOME, "files").getCanonicalPath())) {
                    reply(exchange, 404, "application/octet-stream", new byte[0]);
                    return;
                }
                reply(exchange, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream",
                        Files.readAllBytes(file.toPath()));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                reply(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("multipart/form-data")) {
                Multipart.parse(raw, contentType, params, new File(HOME, "files/uploads"));
            } else {
                parse(new String(raw, StandardCharsets.UTF_8), params);
            }
            Request request = new Request(params);
            request.body = raw;
            request.contentType = contentType;
            JSONObject body = new JSONObject(true);
            try {
                Object result;
                synchronized (this) {
                    result = route.handle(request);
                }
                if (result instanceof Raw) {
                    reply(exchange, 200, ((Raw) result).type, ((Raw) result).body);
                    return;
                }
                body.put("resultCode", 1);
                body.put("resultMsg", "");
                body.put("data", result);
            } catch (Fail fail) {
                body.put("resultCode", fail.code);
                body.put("resultMsg", fail.getMessage());
            }
            reply(exchange, 200, "application/json; charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
