/*
 * Callback pair for network requests: Listener receives the parsed result and ErrorListener
 * receives a VolleyError.
 */
package com.android.pwel.pwel.volley;

/**
 * 网络请求的回调
 */
public class Response {

    /** 请求成功, 在主线程回调 */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** 请求失败, 在主线程回调 */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
