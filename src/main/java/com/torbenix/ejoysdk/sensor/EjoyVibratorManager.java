/*
 * Vibrates the device once per Lua request, and does nothing on devices without a vibrator.
 */
package com.torbenix.ejoysdk.sensor;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.torbenix.ejoysdk.EjoySDK;

import org.json.JSONObject;

/**
 * The device's vibrator: one shot of "duration" ms at "amplitude" (1-255, default strength).
 */
public class EjoyVibratorManager {
    private static final EjoyVibratorManager INSTANCE = new EjoyVibratorManager();

    public static EjoyVibratorManager getInstance() {
        return INSTANCE;
    }

    private Vibrator vibrator() {
        return (Vibrator) EjoySDK.getInstance().getAppCtx().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate(JSONObject j) {
        Vibrator vibrator = vibrator();
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // Defaults to 100 ms at the device's default strength. createOneShot throws on a duration
        // of 0 or less, or on an amplitude outside 1-255 other than the default.
        long duration = j.optLong("duration", 100);
        int amplitude = j.optInt("amplitude", VibrationEffect.DEFAULT_AMPLITUDE);
        vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude));
    }

    public boolean support() {
        Vibrator vibrator = vibrator();
        return vibrator != null && vibrator.hasVibrator();
    }
}
