package com.torbenix.ejoysdk.res;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbenix.ejoysdk.EjoySDK;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the game's Lua resources are: in the APK's assets until RELASE_BUILTIN_RES has released
 * them to a directory, then that directory.
 */
public class EjoyRes {
    private static final String PREFS = "ejoysdk_res";
    private static final String KEY_LOCATION = "lua_res_location";

    private static SharedPreferences prefs() {
        return EjoySDK.getInstance().getAppCtx().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setLuaResLocation(String path) {
        prefs().edit().putString(KEY_LOCATION, path).apply();
    }

    /** {"location":"assets"} or {"location":"file","path":released directory}. */
    public static JSONObject getLuaResLocation() {
        JSONObject r = new JSONObject();
        String path = prefs().getString(KEY_LOCATION, null);
        if (path != null && !new File(path).exists()) {
            path = null;
        }
        try {
            r.put("location", path != null ? "file" : "assets");
            r.putOpt("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }
}
