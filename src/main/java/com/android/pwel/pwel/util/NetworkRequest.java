/*
 * Sends HTTP requests on a thread pool and delivers the result or the error on the main thread.
 * The public methods build the target and the body, send queues the work, and request performs the
 * connection. The parsed result reaches the listener through the main Handler. All requests share
 * one CookieManager installed as the process-wide CookieHandler; it is loaded from
 * SharedPreferences when the class initializes and written back after every response.
 */
package com.android.pwel.pwel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求: 在后台线程发出请求, 用Gson把返回的JSON解析成指定的类, 在主线程回调.
 * 保存cookie(也存到本地, 重启后仍在), 服务器据此识别登录的用户.
 * 设置了系统属性 pwel.server (如 http://127.0.0.1:8765) 时, 所有请求发到该地址, 只保留路径和参数.
 */
public class NetworkRequest {

    /**
     * Cached pool: each request takes an idle thread or a new one, so requests don't wait on each
     * other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Accepts cookies from any host. It is installed as the default handler below, so
     * HttpURLConnection stores and sends cookies automatically.
     */
    private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    static {
        CookieHandler.setDefault(COOKIES);
        // 恢复上次保存的cookie, 重启后服务器仍认得登录的用户
        for (String saved : cookiePrefs().getStringSet("cookies", new HashSet<String>())) {
            // Each entry is the uri, name and value joined by tabs, as written by saveCookies; the
            // limit of 3 keeps any tab inside the value.
            String[] parts = saved.split("\t", 3);
            HttpCookie cookie = new HttpCookie(parts[1], parts[2]);
            // The path is set to "/", so the restored cookie applies to every path on that host.
            cookie.setPath("/");
            COOKIES.getCookieStore().add(URI.create(parts[0]), cookie);
        }
    }

    private static SharedPreferences cookiePrefs() {
        return PWApplication.getApplication().getSharedPreferences("cookies", Context.MODE_PRIVATE);
    }

    private static void saveCookies() {
        // Rebuilds the whole set from the store each time, so the saved copy mirrors the store;
        // apply writes it in the background.
        Set<String> saved = new HashSet<>();
        for (URI uri : COOKIES.getCookieStore().getURIs()) {
            for (HttpCookie cookie : COOKIES.getCookieStore().get(uri)) {
                saved.add(uri + "\t" + cookie.getName() + "\t" + cookie.getValue());
            }
        }
        cookiePrefs().edit().putStringSet("cookies", saved).apply();
    }

    public static <T> void get(String url, Class<T> clazz, Response.Listener<T> listener,
                               Response.ErrorListener errorListener) {
        send("GET", url, null, clazz, listener, errorListener);
    }

    public static <T> void post(String url, Map<String, String> params, Class<T> clazz,
                                Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Parameters become a url-encoded form body. An empty map still gives a non-null empty
        // body, so the request is sent with output enabled.
        send("POST", url, encode(params), clazz, listener, errorListener);
    }

    /** 返回内容不解析, 以字符串回调 */
    public static void delete(String url, Map<String, String> params, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        delete(url, params, String.class, listener, errorListener);
    }

    public static <T> void delete(String url, Map<String, String> params, Class<T> clazz,
                                  Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // DELETE carries its parameters in the query string, joined with & when the url already
        // has a query. A null or empty map leaves the url as it is.
        String query = encode(params);
        if (query != null && !query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        send("DELETE", url, null, clazz, listener, errorListener);
    }

    /** 把地址的协议、主机和端口换成 pwel.server 的, 未设置时原样返回 */
    public static String serverUrl(String url) {
        String server = System.getProperty("pwel.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int path = url.indexOf('/', start + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    private static String encode(Map<String, String> params) {
        // Null means no parameters; delete then leaves the url unchanged.
        if (params == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Both key and value are form-encoded as UTF-8; a null value is sent as an empty
                // string.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static <T> void send(final String method, final String url, final String body, final Class<T> clazz,
                                 final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The rewritten address is used for the connection, while the error message
                    // below keeps the url as it was given.
                    String text = request(method, serverUrl(url), body);
                    // String results skip Gson. For other classes, an empty body makes Gson return
                    // null, and that null is passed to the listener as it is.
                    final T result = clazz == String.class ? clazz.cast(text) : new Gson().fromJson(text, clazz);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Callbacks run on the main thread, so listeners may touch views
                            // directly; a null listener drops the result.
                            if (listener != null) {
                                listener.onResponse(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any exception is reported on the main thread as a VolleyError naming the
                    // method and url. This covers connection failures, an HTTP status of 300 or
                    // above, and Gson parsing errors.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(new VolleyError(method + " " + url, e));
                            }
                        }
                    });
                }
            }
        });
    }

    private static String request(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 15 s between reads; going over either one throws, and the error
        // reaches the error listener.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method);
        // Only requests with a body, which means POST, switch to output and declare a UTF-8 form
        // body.
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int code = conn.getResponseCode();
        // Cookies are saved as soon as the status is known, so cookies set by error responses are
        // stored too.
        saveCookies();
        // Redirect and error statuses, 300 and above, become an IOException without the body being
        // read.
        if (code >= 300) {
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read reports end of stream. The whole body is kept in memory and decoded as
        // UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        conn.disconnect();
        return bytes.toString("UTF-8");
    }
}
