/*
 * Joins the first candidate word of each segment of a speech dictation result into one string.
 */
package com.android.pwel.pwel.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析讯飞听写的结果: {"ws":[{"cw":[{"w":"词"}]}]}, 取每段的第一个词拼起来
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // On malformed input, the words collected before the failure are returned, which may
            // be an empty string.
            e.printStackTrace();
        }
        return ret.toString();
    }
}
