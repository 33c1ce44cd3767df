package com.torbenix.ejoysdk.utils;

import com.torbenix.ejoysdk.LuaCall;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reports an SDK event to Lua under the event's name: {"key", "attr"}.
 */
public class JFUtil {
    public static void uploadEvent(String eventName, String key, Map<String, String> attr) {
        JSONObject j = new JSONObject();
        JsonUtil.putString(j, "key", key);
        JsonUtil.pubObject(j, "attr", new JSONObject(attr));
        LuaCall.sendEventToLua(eventName, 0, j, null);
    }
}
