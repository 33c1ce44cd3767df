package com.torbenix.ejoysdk;

import android.content.Context;

import com.torbenix.ejoysdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * Receiver of what the native side sends up: unisdk events and async answers, other events and
 * the Lua adapter's output. EjoySDK creates the one instance and calls init first.
 */
public abstract class Call {
    abstract void init(Context ctx);

    abstract void onUnisdkEvent(String channel, String eventType, JSONObject params, byte[] chunk);

    abstract void onUnisdkAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk);

    abstract void onEvent(String channel, String type, JSONObject params, byte[] chunk);

    abstract void onAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk);

    // Output of the Lua adapter goes to the log.
    void onLuaAdapterOutput(String message) {
        LogUtil.d("LuaAdapter", message);
    }
}
