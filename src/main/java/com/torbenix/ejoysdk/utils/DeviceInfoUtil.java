/*
 * Static helpers for Lua and the web view. One defers to the current Activity's content view and
 * answers Lua asynchronously; the other two return strings directly and fall back to a default
 * instead of throwing.
 */
package com.torbenix.ejoysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;

import org.json.JSONObject;

/**
 * Device values the web view and Lua need: user agent, version name, content area size.
 */
public class DeviceInfoUtil {
    /** Answers {"width","height"} of the Activity's content view once it is laid out. */
    public static void asyncGetContentWidthHeight(final int cbid) {
        final Activity activity = EjoySDK.getInstance().getCtx();
        final View content = activity.findViewById(android.R.id.content);
        // post defers the read to the view's UI message queue, after work already queued there; if
        // the view has not been laid out yet, width and height can still be 0.
        content.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                JsonUtil.pubObject(json, "width", content.getWidth());
                JsonUtil.pubObject(json, "height", content.getHeight());
                LuaCall.onAsyncCallResponse(cbid, json, null);
            }
        });
    }

    public static String getUserAgentSync(Context ctx) {
        try {
            return WebSettings.getDefaultUserAgent(ctx);
        } catch (Exception e) {
            // Falls back to the JVM's http.agent property, or "" when that is unset.
            return System.getProperty("http.agent", "");
        }
    }

    public static String getAppVersionName(Context ctx) {
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            // versionName can be null in the package info; it is turned into "".
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
