/*
 * Keeps one adapter per channel name in a singleton and forwards the game's calls to the matching
 * adapter. Adapters report back through onUnisdkEvent and onUnisdkAsyncCallback, which hand
 * everything to the Listener given to init, so init must run before any adapter raises an event.
 * Map access is synchronized and registration order is kept, so listings and ability lookups come
 * out in the order the adapters were added.
 */
package com.torbenix.unisdk;

import android.os.Bundle;

import com.torbenix.ejoysdk.utils.EjoyUtils;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the unisdk adapters by channel name, sends calls to them and their events to the
 * listener (EjoySDK).
 */
public class SDKProxy {
    private static final String TAG = "SDKProxy";
    private static final SDKProxy INSTANCE = new SDKProxy();

    /**
     * LinkedHashMap keeps registration order; a second setSDKAdapter for the same channel replaces
     * the first adapter and keeps its old position.
     */
    private final Map<String, SDKProxyInterface> adapters = new LinkedHashMap<>();
    private Listener listener;

    /** Names of the app meta-data read by getConfig. */
    public static class SDKMetaConfig {
        /**
         * Meta-data key read through getConfig.
         */
        public static final String PUBLISH_AREA = "unisdk.publish_area";
    }

    /** Where adapter events go; EjoySDK sets it. */
    public interface Listener {
        void onUnisdkEvent(String channel, String type, JSONObject params, byte[] chunk);

        void onUnisdkAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk);
    }

    public static SDKProxy getInstance() {
        return INSTANCE;
    }

    public void init(Listener listener) {
        this.listener = listener;
    }

    public synchronized void setSDKAdapter(String channel, SDKProxyInterface adapter) {
        adapters.put(channel, adapter);
    }

    public synchronized SDKProxyInterface getSDKAdatper(String channel) {
        return adapters.get(channel);
    }

    public synchronized ArrayList<SDKProxyInterface> getSDKAdapters() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(adapters.values());
    }

    /**
     * Channel names whose adapter reports the ability; e.g. "login" lists "huawei" when that
     * adapter is registered.
     */
    public synchronized ArrayList<String> getSDKByAbility(String ability) {
        ArrayList<String> sdks = new ArrayList<>();
        for (Map.Entry<String, SDKProxyInterface> e : adapters.entrySet()) {
            if (e.getValue().hasAbility(ability)) {
                sdks.add(e.getKey());
            }
        }
        return sdks;
    }

    /** {"sdks":[{"name":..,"version":..}]} of the registered adapters. */
    public synchronized JSONObject getSDKInfos() {
        JSONArray arr = new JSONArray();
        for (Map.Entry<String, SDKProxyInterface> e : adapters.entrySet()) {
            JSONObject sdk = new JSONObject();
            JsonUtil.putString(sdk, "name", e.getKey());
            JsonUtil.putString(sdk, "version", e.getValue().getSDKVersionName());
            arr.put(sdk);
        }
        JSONObject jret = new JSONObject();
        JsonUtil.pubObject(jret, "sdks", arr);
        return jret;
    }

    public void jsonCast(String channel, String type, String json, byte[] chunk) {
        SDKProxyInterface adapter = getSDKAdatper(channel);
        // An unknown channel is logged and the cast is dropped.
        if (adapter == null) {
            LogUtil.e(TAG, "no sdk " + channel);
            return;
        }
        adapter.jsonCast(type, json, chunk);
    }

    public void jsonAsyncCall(String channel, String type, int cbid, String json, byte[] chunk) {
        SDKProxyInterface adapter = getSDKAdatper(channel);
        if (adapter == null) {
            LogUtil.e(TAG, "no sdk " + channel);
            return;
        }
        adapter.jsonAsyncCall(type, cbid, json, chunk);
    }

    public String jsonSyncCall(String channel, String type, String json, byte[] chunk) {
        SDKProxyInterface adapter = getSDKAdatper(channel);
        // An unknown channel gives null instead of a result string.
        if (adapter == null) {
            LogUtil.e(TAG, "no sdk " + channel);
            return null;
        }
        return adapter.jsonSyncCall(type, json, chunk);
    }

    /** A string of the app's meta-data, "" when absent. */
    public String getConfig(String key) {
        Bundle meta = EjoyUtils.metaData();
        // Bundle.get returns whatever type was stored; toString turns, e.g., an integer meta-data
        // value into its digits.
        Object value = meta != null ? meta.get(key) : null;
        return value != null ? value.toString() : "";
    }

    public void onUnisdkEvent(String channel, String type, JSONObject params, byte[] chunk) {
        // listener is null until init runs; every adapter event passes through here.
        listener.onUnisdkEvent(channel, type, params, chunk);
    }

    public void onUnisdkAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk) {
        listener.onUnisdkAsyncCallback(channel, type, callbackId, params, chunk);
    }
}
