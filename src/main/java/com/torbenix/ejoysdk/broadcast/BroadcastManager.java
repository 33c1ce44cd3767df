/*
 * Builds an Intent from Lua's JSON and sends it through the application context.
 */
package com.torbenix.ejoysdk.broadcast;

import android.content.Intent;
import android.text.TextUtils;

import com.torbenix.ejoysdk.EjoySDK;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends Lua's broadcast: "action", an optional target "package" and string "extras".
 */
public class BroadcastManager {
    private static final BroadcastManager INSTANCE = new BroadcastManager();

    public static BroadcastManager getInstance() {
        return INSTANCE;
    }

    public void sendBroadcast(JSONObject j) {
        // A missing action gives an empty action string.
        Intent intent = new Intent(j.optString("action"));
        String pkg = j.optString("package");
        // An empty or missing package leaves the broadcast implicit, so it is not limited to one
        // app.
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        JSONObject extras = j.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
                String key = it.next();
                // Every extra is sent as a string, so a number 3 arrives as "3" and true as
                // "true".
                intent.putExtra(key, extras.optString(key));
            }
        }
        EjoySDK.getInstance().getAppCtx().sendBroadcast(intent);
    }
}
