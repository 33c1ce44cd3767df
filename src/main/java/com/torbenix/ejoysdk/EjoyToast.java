package com.torbenix.ejoysdk;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * TOAST_OPEN: shows "msg" as a toast; "duration" 1 is long, else short.
 */
public class EjoyToast {
    public static void open(JSONObject j, byte[] chunk) {
        int duration = j.optInt("duration") == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(EjoySDK.getInstance().getCtx(), j.optString("msg"), duration).show();
    }
}
