/*
 * Reads the current and supported refresh rates of the Activity's default display and answers a
 * Lua async call with them.
 */
package com.torbenix.ejoysdk.apmhelper;

import android.app.Activity;
import android.view.Display;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Refresh rate of the Activity's display.
 */
public class EjoyScreenInfo {
    /** Answers {"refresh_rate": current, "supported_rates": [..]}. */
    public void getScreenRefreshRate(Activity activity, int cbid) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "refresh_rate", display.getRefreshRate());
        JSONArray rates = new JSONArray();
        for (Display.Mode mode : display.getSupportedModes()) {
            // Each mode's float rate is boxed as a Double. Modes that share a rate at different
            // resolutions give repeated entries, since nothing removes duplicates.
            rates.put(Double.valueOf(mode.getRefreshRate()));
        }
        JsonUtil.pubObject(json, "supported_rates", rates);
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }
}
