/*
 * Asks for several permissions in one Lua request and collects one state per name, answering cbid
 * only after every requested entry has been reported. Granted ones are reported synchronously by
 * GrantManager and the rest when the dialog returns; both paths go through put.
 */
package com.torbenix.ejoysdk.grant;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CHECK_PERMISSION_V2: asks for every name in "permissions" not yet granted and answers once all
 * are known: {"results":{permission:"granted"|"deny"|"deny_never_ask",..}}.
 */
public class GrantDelegateV2 {
    public static void checkPermission(final int cbid, JSONObject j) {
        JSONArray arr = j.optJSONArray("permissions");
        final String[] permissions = new String[arr == null ? 0 : arr.length()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = arr.optString(i);
        }
        final JSONObject results = new JSONObject();
        // A one-element array, so the anonymous callback can count down a value the method
        // captured. For example, with ["a","b"] and "a" already granted, left goes from 2 to 1
        // inside requestPermissions, then from 1 to 0 when the dialog reports "b", and the answer
        // is sent.
        final int[] left = {permissions.length};
        // With nothing to ask, the answer is an empty "results" object straight away.
        if (permissions.length == 0) {
            answer(cbid, results);
            return;
        }
        GrantManager.requestPermissions(EjoySDK.getInstance().getCtx(), permissions, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                put(permission, GrantManager.GRANTED);
            }

            @Override
            public void onDeny(String permission) {
                put(permission, GrantManager.DENY);
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                put(permission, GrantManager.DENY_NEVER_ASK);
            }

            private void put(String permission, String state) {
                JsonUtil.pubObject(results, permission, state);
                // Counts entries, not keys: a name listed twice is reported twice but ends up as
                // one key.
                if (--left[0] == 0) {
                    answer(cbid, results);
                }
            }
        });
    }

    private static void answer(int cbid, JSONObject results) {
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "results", results);
        LuaCall.onAsyncCallResponse(cbid, result, null);
    }
}
