/*
 * Connects the unisdk layer to the channel's BaseSdk under the channel name "huawei". Outgoing
 * calls become BaseSdk calls that get the current Activity and JSON converted to SDKParams.
 * BaseSdk results arrive through the @Subscribe methods, keyed by event numbers, and go back
 * through SDKProxy as unisdk events. Extended calls share state: jsonSyncCall sets syncResult and
 * jsonAsyncCall sets asyncCbid for the length of the call, and callResult routes an answer to
 * whichever is set, else to a plain "event".
 */
package com.torbenix.unisdk;

import android.app.Activity;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import cn.dallevan.base.BaseSdk;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.channel.huawei.impl.BaseChannelImpl;

/**
 * The unisdk adapter of the channel: hands the UNISDK_* calls to the channel base SDK and turns its 2000x
 * events into unisdk events (init, login, logout, pay, exit, event) for SDKProxy.
 */
public class ChannelSDKAdapter extends BaseReceiver implements SDKProxyInterface {
    public static final String CHANNEL = "huawei";

    /**
     * -1 means no asynchronous call is in progress.
     */
    private int asyncCbid = -1;
    /**
     * Non-null only while jsonSyncCall runs; it holds {} until an answer replaces it.
     */
    private JSONObject syncResult;

    private static Activity activity() {
        return EjoySDK.getInstance().getCtx();
    }

    /**
     * Copies every top-level key; a null object gives empty params.
     */
    private static SDKParams toParams(JSONObject j) {
        SDKParams params = new SDKParams();
        if (j != null) {
            for (Iterator<String> keys = j.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, j.opt(key));
            }
        }
        return params;
    }

    private static JSONObject toJson(SDKParams params) {
        JSONObject j = new JSONObject();
        if (params != null) {
            for (Iterator<Map.Entry<String, Object>> it = params.iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> e = it.next();
                Object v = e.getValue();
                // Only strings, numbers and booleans are copied; values of other types are left
                // out of the event.
                if (v instanceof String || v instanceof Number || v instanceof Boolean) {
                    JsonUtil.pubObject(j, e.getKey(), v);
                }
            }
        }
        return j;
    }

    /**
     * Failure events use the event number itself as the code, e.g. a login failure gives code
     * 20004.
     */
    private static JSONObject result(int code, String msg) {
        JSONObject j = new JSONObject();
        JsonUtil.putInt(j, "code", code);
        JsonUtil.putString(j, "msg", msg);
        return j;
    }

    private static void event(String type, JSONObject params) {
        SDKProxy.getInstance().onUnisdkEvent(CHANNEL, type, params, null);
    }

    @Override
    public String getSDKVersionName() {
        return BaseChannelImpl.VERSION;
    }

    @Override
    public boolean hasAbility(String ability) {
        return "login".equals(ability) || "pay".equals(ability);
    }

    @Override
    public void init(JSONObject params) {
        BaseSdk.getInstance().init(activity());
    }

    @Override
    public void login(JSONObject params) {
        BaseSdk.getInstance().login(activity());
    }

    @Override
    public void logout() {
        BaseSdk.getInstance().logout(activity());
    }

    @Override
    public void pay(String orderId, JSONObject params) {
        // The unisdk order id travels as dsOrderId alongside the caller's params.
        BaseSdk.getInstance().pay(activity(), toParams(params).put("dsOrderId", orderId));
    }

    @Override
    public void setPlayerInfo(String type, JSONObject params) {
        // The player info type travels as opportunityType.
        BaseSdk.getInstance().setRoleData(activity(), toParams(params).put("opportunityType", type));
    }

    @Override
    public void exit() {
        BaseSdk.getInstance().exit(activity());
    }

    private void call(String type, String json) {
        JSONObject j;
        try {
            j = new JSONObject(json);
        } catch (JSONException e) {
            // Unparsable json is treated as no params, so the channel still gets the call, with
            // only "api" set to type.
            j = null;
        }
        BaseSdk.getInstance().call(activity(), toParams(j).put("api", type));
    }

    @Override
    public void jsonCast(String type, String json, byte[] chunk) {
        call(type, json);
    }

    @Override
    public void jsonAsyncCall(String type, int cbid, String json, byte[] chunk) {
        // The cbid is kept only while call runs, so only an answer delivered before call returns
        // reaches onUnisdkAsyncCallback; the finally resets it even when call throws.
        asyncCbid = cbid;
        try {
            call(type, json);
        } finally {
            asyncCbid = -1;
        }
    }

    @Override
    public String jsonSyncCall(String type, String json, byte[] chunk) {
        // An answer that arrives during call replaces this object; otherwise the caller gets "{}".
        syncResult = new JSONObject();
        call(type, json);
        String ret = syncResult.toString();
        syncResult = null;
        return ret;
    }

    /** The answer of the channel's extended call: to the pending async or sync call, else an event. */
    private void callResult(String api, JSONObject result) {
        // A sync call takes precedence over an async one; the async cbid goes to SDKProxy as a
        // string.
        if (syncResult != null) {
            syncResult = result;
        } else if (asyncCbid >= 0) {
            SDKProxy.getInstance().onUnisdkAsyncCallback(CHANNEL, api, String.valueOf(asyncCbid), result, null);
        } else {
            event("event", result);
        }
    }

    @Subscribe(event = 20001)
    void onInitSuccess() {
        event("init", result(0, ""));
    }

    @Subscribe(event = 20002)
    void onInitFailed(String msg) {
        event("init", result(20002, msg));
    }

    @Subscribe(event = 20003)
    void onLoginSuccess(SDKParams params) {
        event("login", toJson(params));
    }

    @Subscribe(event = 20004)
    void onLoginFailed(String msg) {
        event("login", result(20004, msg));
    }

    @Subscribe(event = 20005)
    void onLogout(SDKParams params) {
        event("logout", result(0, ""));
    }

    @Subscribe(event = 20008)
    void onPaySuccess(SDKParams params) {
        JSONObject j = toJson(params);
        // Pay events carry the channel's params with a code added: 0 for success, 20009 for
        // failure.
        JsonUtil.putInt(j, "code", 0);
        event("pay", j);
    }

    @Subscribe(event = 20009)
    void onPayFailed(SDKParams params) {
        JSONObject j = toJson(params);
        JsonUtil.putInt(j, "code", 20009);
        event("pay", j);
    }

    @Subscribe(event = 20012)
    void onExit(SDKParams params) {
        event("exit", result(0, ""));
    }

    @Subscribe(event = 20010)
    void onCallSuccess(String api) {
        // On success msg carries the api name.
        callResult(api, result(0, api));
    }

    @Subscribe(event = 20011)
    void onCallFailed(Integer code, String msg) {
        // The failure event carries no api name, so callResult gets an empty one.
        callResult("", result(code, msg));
    }
}
