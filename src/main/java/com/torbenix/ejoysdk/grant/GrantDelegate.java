/*
 * Answers a Lua request about one permission. GrantManager asks for it when needed, and whichever
 * GrantCallback method fires becomes the "result" string sent to cbid. A permission that is
 * already granted is answered synchronously, before checkPermission returns.
 */
package com.torbenix.ejoysdk.grant;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import org.json.JSONObject;

/**
 * CHECK_PERMISSION: asks for "permission" if it isn't granted and answers
 * {"permission":..,"result":"granted"|"deny"|"deny_never_ask"}.
 */
public class GrantDelegate {
    public static void checkPermission(final int cbid, JSONObject j) {
        // An absent "permission" is passed on as the empty string that optString returns.
        GrantManager.requestPermissions(EjoySDK.getInstance().getCtx(), new String[]{j.optString("permission")},
                new GrantCallback() {
                    @Override
                    public void onGranted(String permission) {
                        answer(permission, GrantManager.GRANTED);
                    }

                    @Override
                    public void onDeny(String permission) {
                        answer(permission, GrantManager.DENY);
                    }

                    @Override
                    public void onDenyNeverAsk(String permission) {
                        answer(permission, GrantManager.DENY_NEVER_ASK);
                    }

                    // Called once for each reported permission; with one name asked for, cbid gets
                    // one answer.
                    private void answer(String permission, String state) {
                        JSONObject result = new JSONObject();
                        JsonUtil.pubObject(result, "permission", permission);
                        JsonUtil.pubObject(result, "result", state);
                        LuaCall.onAsyncCallResponse(cbid, result, null);
                    }
                });
    }
}
