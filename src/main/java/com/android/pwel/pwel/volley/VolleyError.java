/*
 * Checked exception that carries a message and the underlying cause of a failed request.
 */
package com.android.pwel.pwel.volley;

/**
 * 网络请求的错误: 连接失败、服务器错误或返回内容无法解析
 */
public class VolleyError extends Exception {

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
