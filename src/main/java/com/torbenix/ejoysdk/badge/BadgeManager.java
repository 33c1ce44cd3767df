package com.torbenix.ejoysdk.badge;

import android.content.Context;
import android.content.Intent;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App icon badge. Lua sends a tree of nodes ("count", "children"); a node's badge is its count plus
 * its children's, and the root's total goes to the launcher.
 */
public class BadgeManager {
    private static final BadgeManager INSTANCE = new BadgeManager();

    public static BadgeManager instance() {
        return INSTANCE;
    }

    public void refreshTree(String json) {
        try {
            int total = total(new JSONObject(json));
            Context ctx = EjoySDK.getInstance().getAppCtx();
            ctx.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                    .putExtra("badge_count", total)
                    .putExtra("badge_count_package_name", ctx.getPackageName())
                    .putExtra("badge_count_class_name", EjoySDK.getInstance().getCtx().getClass().getName()));
        } catch (JSONException e) {
            LogUtil.e("BadgeManager", e.getMessage());
        }
    }

    private int total(JSONObject node) throws JSONException {
        int n = node.optInt("count");
        JSONArray children = node.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            n += total(children.getJSONObject(i));
        }
        return n;
    }
}
