package com.torbenix.unisdk;

import org.json.JSONObject;

/**
 * One unisdk channel adapter, registered with SDKProxy under its channel name. It sends its
 * events and async answers back through SDKProxy.onUnisdkEvent / onUnisdkAsyncCallback.
 */
public interface SDKProxyInterface {
    String getSDKVersionName();

    boolean hasAbility(String ability);

    void init(JSONObject params);

    void login(JSONObject params);

    void logout();

    void pay(String orderId, JSONObject params);

    void setPlayerInfo(String type, JSONObject params);

    void exit();

    void jsonCast(String type, String json, byte[] chunk);

    void jsonAsyncCall(String type, int cbid, String json, byte[] chunk);

    String jsonSyncCall(String type, String json, byte[] chunk);
}
