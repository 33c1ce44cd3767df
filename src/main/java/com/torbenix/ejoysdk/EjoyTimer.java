/*
 * Answers a Lua async call with an empty object and no chunk once a delay taken from the request
 * has passed.
 */
package com.torbenix.ejoysdk;

import com.torbenix.ejoysdk.utils.UIHandler;

import org.json.JSONObject;

/**
 * TIMER_ONCE: answers {} once after "interval" seconds (may be fractional).
 */
public class EjoyTimer {
    public static void once(final int cbid, JSONObject j, byte[] chunk) {
        // Seconds become milliseconds, truncated, so 1.5 gives 1500 and a missing interval gives
        // no delay.
        long delay = (long) (j.optDouble("interval", 0) * 1000);
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LuaCall.onAsyncCallResponse(cbid, new JSONObject(), null);
            }
        }, delay);
    }
}
