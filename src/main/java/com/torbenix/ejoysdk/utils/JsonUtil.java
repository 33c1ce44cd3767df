/*
 * Wraps JSONObject.put so that callers need no try/catch.
 */
package com.torbenix.ejoysdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject puts that log instead of throwing.
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    /**
     * On a JSONException, such as a NaN number, the error is logged and the object is left as it
     * was.
     */
    public static void pubObject(JSONObject j, String key, Object value) {
        try {
            j.put(key, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    public static void putInt(JSONObject j, String key, int value) {
        pubObject(j, key, value);
    }

    public static void putString(JSONObject j, String key, String value) {
        pubObject(j, key, value);
    }
}
