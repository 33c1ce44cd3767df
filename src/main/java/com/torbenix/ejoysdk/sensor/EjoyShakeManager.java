/*
 * Turns accelerometer readings into SENSOR_SHAKE events for Lua. startMotionShake registers the
 * singleton as a listener once, stopMotionShake unregisters it, and a non-null sensorManager marks
 * it as registered. A reading counts only if its total acceleration, in multiples of gravity,
 * reaches threshold. Events closer than timeThreshold ms to the last one are dropped.
 */
package com.torbenix.ejoysdk.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import org.json.JSONObject;

/**
 * Shake detection on the accelerometer: a reading whose force passes "threshold" (in g) sends
 * SENSOR_SHAKE to Lua, at most once per time threshold (ms).
 */
public class EjoyShakeManager implements SensorEventListener {
    public static final String EVENT_NAME = "SENSOR_SHAKE";
    private static final EjoyShakeManager INSTANCE = new EjoyShakeManager();
    private SensorManager sensorManager;
    /**
     * In g, so a device at rest reads about 1.
     */
    private double threshold = 2.5;
    private long timeThreshold = 1000;
    private long lastShake;

    public static EjoyShakeManager getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportShake(Context ctx) {
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public synchronized void startMotionShake(Activity activity, JSONObject j) {
        // Updated even while already listening, so a second call only changes the threshold.
        threshold = j.optDouble("threshold", threshold);
        if (sensorManager != null) {
            return;
        }
        SensorManager sm = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // If registering fails, sensorManager stays null and the next call tries again.
        if (sensor != null && sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)) {
            sensorManager = sm;
        }
    }

    public synchronized void stopMotionShake() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    public void setTimeThreshold(JSONObject j) {
        timeThreshold = j.optLong("time", timeThreshold);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // For example, (0, 0, 29.4) m/s² gives 29.4 / 9.80665 ≈ 3.0 g, which passes the default
        // 2.5.
        double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        // lastShake 0 means no shake yet. With the default 1000 ms and a shake at 5000, a reading
        // at 5600 is dropped and one at 6000 passes.
        if (force < threshold || (lastShake != 0 && now - lastShake < timeThreshold)) {
            return;
        }
        lastShake = now;
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "force", force);
        JsonUtil.pubObject(json, "x", x);
        JsonUtil.pubObject(json, "y", y);
        JsonUtil.pubObject(json, "z", z);
        LuaCall.sendEventToLua(EVENT_NAME, 1, json, null);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
