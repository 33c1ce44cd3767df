/*
 * Flattens the map from Alipay's authV2 into one JSONObject, which toString serialises. Every raw
 * key is copied first. Then the "result" string is split on & into key=value pairs that are added
 * on top, so a pair whose key matches a raw key replaces that raw value.
 */
package com.torbenix.ejoysdk.utils;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Alipay's authV2 answer: resultStatus, memo, result, and the result's key=value pairs
 * (auth_code, user_id, ...) with their {} or "" removed when asked.
 */
public class AlipayAuthResult {
    private final JSONObject json = new JSONObject();

    public AlipayAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves the object empty, so toString gives "{}".
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> e : rawResult.entrySet()) {
            JsonUtil.putString(json, e.getKey(), e.getValue());
        }
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int i = pair.indexOf('=');
            // Pairs without '=' (index -1) or with an empty key (index 0) are skipped. The split
            // is at the first '=', so "a=b=c" gives key a and value "b=c".
            if (i <= 0) {
                continue;
            }
            String value = pair.substring(i + 1);
            // With removeBrackets, "\"abc\"" becomes abc and "{x}" becomes x. The length check
            // keeps a lone quote from being cut with substring(1, 0).
            if (removeBrackets && value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"")
                    || value.startsWith("{") && value.endsWith("}"))) {
                value = value.substring(1, value.length() - 1);
            }
            JsonUtil.putString(json, pair.substring(0, i), value);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
