// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the HTTP server and its routing table.
package com.android.pwel.pwel.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One JDK HttpServer on 127.0.0.1. The app rewrites scheme, host and port of every URL to
 * {@link #url()}, so routes are keyed by path only (a trailing slash is ignored).
 * A path has handlers by HTTP method ({@link #route}) and/or, for the backend's calls,
 * handlers by the {@code action} parameter ({@link #action}). Each area of calls is an
 * {@link Area} that registers its routes; the state they share lives in {@link Store}.
 */
public final class StubServer {

    /** Answers one request. Return a Map/bean/JsonElement (sent as JSON by Gson),
     *  a String (sent as it is), a byte[] (an image, sent as it is), or null (empty body). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** The areas every server starts with. A new area adds one line here. */
    static List<Area> defaultAreas() {
        return Arrays.asList(
                new SocialTokenArea(),
                new UpdateArea(),
                new CommunityMessageArea(),
                new AccountArea(),
                new ProfileArea(),
                new HomeArea(),
                new FoodArea(),
                new CommunityListArea(),
                new SearchArea(),
                new DietRecordArea(),
                new CommunityPostArea());
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final class Route {
        final Map<String, Handler> byMethod = new HashMap<>();   // "*" = any method
        final Map<String, Handler> byAction = new LinkedHashMap<>();
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Handler> overrides = new HashMap<>();
    private final Store store;
    private HttpServer http;
    private ExecutorService pool;

    /** A server over the seed data in stubs/server/data, with the default areas. */
    public StubServer() {
        this(Store.seeded());
    }

    public StubServer(Store store) {
        this.store = store;
        for (Area a : defaultAreas()) add(a);
    }

    public StubServer add(Area area) {
        area.register(this);
        return this;
    }

    // ---- routing table ----

    /** Handler for a path, any method. */
    public void route(String path, Handler h) {
        route("*", path, h);
    }

    /** Handler for a path and one method (GET, POST, DELETE...). */
    public void route(String method, String path, Handler h) {
        put(routeFor(path).byMethod, method.toUpperCase(), h, path);
    }

    /** Handler for a backend path and a value of its {@code action} parameter. */
    public void action(String path, String action, Handler h) {
        put(routeFor(path).byAction, action, h, path);
    }

    /** For tests: answers a path with h ahead of its own handlers; null takes it back. */
    public void override(String path, Handler h) {
        if (h == null) overrides.remove(norm(path)); else overrides.put(norm(path), h);
    }

    private Route routeFor(String path) {
        return routes.computeIfAbsent(norm(path), k -> new Route());
    }

    private static void put(Map<String, Handler> m, String key, Handler h, String path) {
        if (m.put(key, h) != null) throw new IllegalStateException("registered twice: " + path + " " + key);
    }

    private static String norm(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    // ---- life cycle ----

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        pool = null;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for the system property pwel.server. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    // ---- answers ----

    /** {"status":0, k1:v1, ...}. */
    public static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = obj("status", 0);
        m.putAll(obj(keysAndValues));
        return m;
    }

    /** {"status":status, "message":message}; status is nonzero. */
    public static Map<String, Object> fail(int status, String message) {
        return obj("status", status, "message", message);
    }

    /** An ordered JSON object from alternating keys and values. */
    public static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        int code;
        byte[] out;
        Req req = null;
        try {
            req = new Req(this, ex);
            Object answer;
            synchronized (store) {
                answer = dispatch(req);
            }
            code = req.status;
            out = answer == null ? new byte[0] : answer instanceof byte[] ? (byte[]) answer
                    : (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        } catch (Throwable t) {
            System.err.println("[stub-server] 500 " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + t);
            t.printStackTrace();
            code = 500;
            out = GSON.toJson(fail(-1, "stub server error: " + t)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (req != null) for (String c : req.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private Object dispatch(Req r) throws Exception {
        Handler o = overrides.get(norm(r.path()));
        if (o != null) return o.handle(r);
        Route route = routes.get(norm(r.path()));
        if (route == null) return missing(r, "no route for");
        String action = r.param("action");
        if (action != null && !action.isEmpty() && !route.byAction.isEmpty()) {
            Handler h = route.byAction.get(action);
            return h != null ? h.handle(r) : missing(r, "no action '" + action + "' on");
        }
        Handler h = route.byMethod.get(r.method());
        if (h == null) h = route.byMethod.get("*");
        if (h == null) return missing(r, route.byAction.isEmpty() ? "no handler for" : "no action given for");
        return h.handle(r);
    }

    private static Object missing(Req r, String what) {
        String msg = "stub server: " + what + " " + r.method() + " " + r.path();
        System.err.println("[stub-server] 404 " + msg + " params=" + r.params());
        r.status(404);
        return fail(404, msg);
    }

    /** Runs alone: java ... com.android.pwel.pwel.server.StubServer [port] (default 8765). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer s = new StubServer().start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stub server at " + s.url() + " (data: " + Data.dir() + ")");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }
}
