// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): one request as the handlers see it.
package com.android.pwel.pwel.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Method, path, parameters (query and form body, UTF-8), cookies, the signed-in user. */
public final class Req {
    public static final String SESSION_COOKIE = "sid";

    private final StubServer server;
    private final HttpExchange ex;
    private final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();
    int status = 200;
    final List<String> setCookies = new ArrayList<>();

    Req(StubServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.ex = ex;
        this.body = ex.getRequestBody().readAllBytes();
        parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.contains("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(k, v);
        }
    }

    public StubServer server() { return server; }

    public Store store() { return server.store(); }

    public String method() { return ex.getRequestMethod().toUpperCase(); }

    public String path() { return ex.getRequestURI().getPath(); }

    /** All parameters, query first, then the form body. */
    public Map<String, String> params() { return Collections.unmodifiableMap(params); }

    /** A parameter, or null when absent. */
    public String param(String name) { return params.get(name); }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public double doubleParam(String name, double def) {
        try {
            return Double.parseDouble(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The raw body (for uploads and other non-form bodies). */
    public byte[] body() { return body; }

    public String header(String name) { return ex.getRequestHeaders().getFirst(name); }

    /** Sets the HTTP status of the answer (200 by default). */
    public void status(int code) { status = code; }

    public String cookie(String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String part : h.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
            }
        }
        return null;
    }

    // ---- the app's backend: the signed-in user by session cookie ----

    /** The user signed in on this session cookie, or null. */
    public Store.User user() {
        return store().sessionUser(cookie(SESSION_COOKIE));
    }

    /** Starts a session for the user and sends its cookie. */
    public void signIn(Store.User u) {
        setCookies.add(SESSION_COOKIE + "=" + store().newSession(u) + "; Path=/; HttpOnly");
    }

    /** Ends this request's session and clears its cookie. */
    public void signOut() {
        store().endSession(cookie(SESSION_COOKIE));
        setCookies.add(SESSION_COOKIE + "=; Path=/; Max-Age=0");
    }

    // ---- the community API: the user by access_token ----

    /** The user whose community token is the access_token parameter, or null (unknown or app token). */
    public Store.User communityUser() {
        return store().userByCommunityToken(param("access_token"));
    }

    /** True when access_token is a user's or an app's token the server issued. */
    public boolean communityTokenValid() {
        String t = param("access_token");
        return store().userByCommunityToken(t) != null || store().isAppToken(t);
    }

    /** The community API's error answer: HTTP status and {"err_code":..,"err_msg":..}. */
    public Map<String, Object> communityError(int httpStatus, int errCode, String errMsg) {
        System.err.println("[stub-server] " + httpStatus + " " + method() + " " + path() + ": " + errMsg);
        status(httpStatus);
        return StubServer.obj("err_code", errCode, "err_msg", errMsg);
    }
}
