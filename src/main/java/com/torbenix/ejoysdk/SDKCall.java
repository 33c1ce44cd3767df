package com.torbenix.ejoysdk;

/**
 * Hands calls from outside the package on to the Call that EjoySDK created.
 */
public class SDKCall {
    private static final SDKCall INSTANCE = new SDKCall();
    private Call call;

    public static SDKCall getIntance() {
        return INSTANCE;
    }

    void setCall(Call call) {
        this.call = call;
    }

    public void onLuaAdapterOutput(String message) {
        if (call != null) {
            call.onLuaAdapterOutput(message);
        }
    }
}
