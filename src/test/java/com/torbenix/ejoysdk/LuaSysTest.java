/*
 * Drives device, sensor, permission and advertising-id calls through LuaCall under Robolectric and
 * checks their answers. Each test builds a fresh activity, hands it to EjoySDK.init and drains the
 * callback queue. It then sets up a shadowed platform service before making the call. Sync calls
 * return their answer directly as a string. Async calls and listeners instead queue
 * EjoySDK.LuaCallbackAction entries that LuaCall.tick hands out one at a time, and only after the
 * main looper has run, so every async call is followed by an idle before the queue is read.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Vibrator;
import android.provider.Settings;

import com.torbenix.ejoysdk.grant.GrantManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LuaSysTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private Activity activity;
    private Application app;

    /**
     * Runs before every test. The drain loop after init empties whatever the callback queue
     * already holds, whether from init or left behind earlier, so the first tick in a test sees
     * only events that the test's own calls caused.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        EjoySDK.init(activity);
        while (LuaCall.tick() != null) ;
    }

    /**
     * A sync call hands back its answer as the return string; the last argument is null in every
     * call these tests make.
     */
    private static String sync(String type, String json) {
        return LuaCall.sync_call(type, json, null);
    }

    private static JSONObject syncJson(String type, String json) throws Exception {
        return new JSONObject(sync(type, json));
    }

    /** The one answer of an async call, after the main looper ran for a second. */
    private static JSONObject async(String type, int cbid, String json) throws Exception {
        LuaCall.async_call(type, cbid, json, null);
        return answer(cbid);
    }

    /**
     * Idles the main looper for one second so posted and delayed work runs. It then requires
     * exactly one queued entry: an ASYNC_CALL whose event field equals the callback id, with
     * nothing queued behind it. That entry's json is parsed as the answer.
     */
    private static JSONObject answer(int cbid) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EjoySDK.LuaCallbackAction a = LuaCall.tick();
        assertEquals("ASYNC_CALL", a.eventName);
        assertEquals(cbid, a.event);
        assertNull(LuaCall.tick());
        return new JSONObject(a.json);
    }

    @Test
    public void sysinfoReadsTheDevice() throws Exception {
        // The sticky battery intent reports level 30 on scale 200, temperature 315 and charging.
        // The sync answer scales the level to a percent, 30 * 100 / 200 = 15, and the V2 answer
        // gives the temperature in degrees, 315 / 10 = 31.5.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("{\"level\":15,\"charging\":true}", sync("SYSINFO_BATTERY", "{}"));
        assertEquals(31.5, async("SYSINFO_BATTERY_V2", 1, "{}").getDouble("temperature"), 0);

        // A connected active Wi-Fi network gives type "1" and name "WIFI". The current state reads
        // "1" only while the monitor runs; after the stop it falls back to "0", although the
        // network is still up.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", sync("SYSINFO_NETWORK_TYPE", "{}"));
        assertEquals("WIFI", sync("SYSINFO_NETWORK_TYPE_NAME", "{}"));
        sync("SYSINFO_NETWORK_MONITOR_START", "{}");
        assertEquals("1", sync("SYSINFO_NETWORK_CURRENT_STATE", "{}"));
        sync("SYSINFO_NETWORK_MONITOR_STOP", "{}");
        assertEquals("0", sync("SYSINFO_NETWORK_CURRENT_STATE", "{}"));

        // 4L << 30 is 4 GiB of total memory. The storage answer's avail must be the 40 available
        // blocks registered for the files dir times the shadow's block size, not the 100 total or
        // the 50 free blocks.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 4L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
        assertEquals(4L << 30, syncJson("SYSINFO_MEMORY", "{}").getLong("total"));
        ShadowStatFs.registerStats(app.getFilesDir(), 100, 50, 40);
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, syncJson("SYSINFO_STORAGE", "{}").getLong("avail"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, syncJson("SYSINFO_SCREEN", "{}").getInt("width"));
        assertEquals("{\"ro.build.version.sdk\":\"35\"}", sync("GET_SYSTEM_PROPERTIES", "{\"keys\":[\"ro.build.version.sdk\"]}"));
        // The app's own package counts as installed and an unknown one does not. Two GET_UUID
        // calls must agree, so the id is stable between calls.
        assertEquals("true", sync("HAS_PKG_INSTALLED", "{\"pkgName\":\"" + app.getPackageName() + "\"}"));
        assertEquals("false", sync("HAS_PKG_INSTALLED", "{\"pkgName\":\"no.such.pkg\"}"));
        assertEquals(sync("GET_UUID", "{}"), sync("GET_UUID", "{}"));

        // The 0.25 that SET_BRIGHTNESS stores is read back as given. After RESET_BRIGHTNESS the
        // value follows the system setting instead: 51 on the 0..255 scale gives 51 / 255 = 0.2.
        sync("SET_BRIGHTNESS", "{\"value\":0.25}");
        assertEquals(0.25, syncJson("GET_BRIGHTNESS", "{}").getDouble("value"), 1e-6);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        sync("RESET_BRIGHTNESS", "{}");
        assertEquals(0.2, syncJson("GET_BRIGHTNESS", "{}").getDouble("value"), 1e-6);

        // No cutout is reported until UPATE_CUTOUT_INFO stores one. The top inset of 80 sent with
        // it is then returned inside the value object.
        assertFalse(syncJson("GET_CUTOUT_INFO", "{}").getJSONObject("value").getBoolean("has_cutout"));
        sync("UPATE_CUTOUT_INFO", "{\"has_cutout\":true,\"top\":80}");
        assertEquals(80, syncJson("GET_CUTOUT_INFO", "{}").getJSONObject("value").getInt("top"));
        sync("UPATE_CUTOUT_INFO", "{}");

        // invoke gives no answer. The activity start for the URL happens only once the main looper
        // runs, which is why the idle comes before the started activity is read.
        LuaCall.invoke("SYSINFO_OPEN_URL", "{\"url\":\"https://example.org/a\"}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/a", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceMonitorsAnswer() throws Exception {
        // The async memory answer carries a positive java_heap. The CPU answer carries a
        // non-negative usage and, as cores, the JVM's processor count.
        assertTrue(async("SYSINFO_MEMORY_V2", 1, "{}").getLong("java_heap") > 0);
        JSONObject cpu = async("SYSINFO_CPU_USAGE", 2, "{}");
        assertTrue(cpu.getDouble("usage") >= 0);
        assertEquals(Runtime.getRuntime().availableProcessors(), cpu.getInt("cores"));
        // With the monitor started and two seconds passed, the next usage request is answered
        // after a plain idle, without the extra second that the answer helper waits. The enable
        // flag follows start and stop.
        sync("SYSINFO_CPU_START_MONITOR", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LuaCall.async_call("SYSINFO_CPU_USAGE", 3, "{}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, LuaCall.tick().event);
        assertEquals("true", sync("SYSINFO_CPU_MONITOR_ENABLE", "{}"));
        sync("SYSINFO_CPU_STOP_MONITOR", "{}");
        assertEquals("false", sync("SYSINFO_CPU_MONITOR_ENABLE", "{}"));

        // Refresh rate and content size are compared with what the activity's display and content
        // view report. The height must also be positive, so a zero from a view with no size fails.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getRefreshRate(),
                async("GET_SCREEN_REFRESH_RATE", 4, "{}").getDouble("refresh_rate"), 1e-3);
        JSONObject size = async("SYSINFO_SCREEN_CONTENT_SIZE", 5, "{}");
        assertEquals(activity.findViewById(android.R.id.content).getHeight(), size.getInt("height"));
        assertTrue(size.getInt("height") > 0);
        assertFalse(async("GET_GPU_INFO", 6, "{}").getString("gles_version").isEmpty());

        // A 250 ms vibration shows up as the duration the shadow vibrator last received.
        sync("VIBRATE", "{\"duration\":250}");
        assertEquals(250, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        // While the mute listener is open, switching the ringer to silent and sending the
        // ringer-mode broadcast queues one AUDIO_MUTE_INFO event with ringer_silent true. Stopping
        // the listener reports it closed again.
        sync("START_LISTEN_AUDIO_MUTE_INFO", "{}");
        assertEquals("true", sync("IS_AUDIO_MUTE_LISTEN_OPEN", "{}"));
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        EjoySDK.LuaCallbackAction a = LuaCall.tick();
        assertEquals("AUDIO_MUTE_INFO", a.eventName);
        assertTrue(new JSONObject(a.json).getBoolean("ringer_silent"));
        sync("STOP_LISTEN_AUDIO_MUTE_INFO", "{}");
        assertEquals("false", sync("IS_AUDIO_MUTE_LISTEN_OPEN", "{}"));
    }

    @Test
    public void simulatorFlagOfLuaOverridesTheBuildCheck() {
        // The default Robolectric build is not taken for a simulator, but the fingerprint set next
        // is. The flag from SET_SIMULATOR_FLAG then wins over that fingerprint and turns the
        // answer back to "false".
        assertEquals("false", sync("IS_SIMULATOR_BY_C_NATIVE", "{}"));
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/X/1:userdebug/test-keys");
        assertEquals("true", sync("IS_SIMULATOR_BY_C_NATIVE", "{}"));
        sync("SET_SIMULATOR_FLAG", "{\"is_simulator\":false}");
        assertEquals("false", sync("IS_SIMULATOR_BY_C_NATIVE", "{}"));
    }

    @Test
    public void shakeNeedsForceAndTimeBetween() {
        // Shake support needs an accelerometer, so one is added to the shadow sensor manager
        // first. Threshold 2 and a time of 500 ms are set before any events are sent.
        SensorManager sm = app.getSystemService(SensorManager.class);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        assertEquals("true", sync("IS_SENSOR_SHAKE_SUPPORT", "{}"));
        sync("ACT_SENSOR_SHAKE_REGISTER", "{\"threshold\":2}");
        sync("ACT_SENSOR_SET_THRESHOLD", "{\"time\":500}");
        // The first reading is at rest, and the next two are strong pushes along different axes.
        // These readings yield only one SENSOR_SHAKE, since they all arrive within the 500 ms.
        // Once the clock has moved 600 ms, the same strong reading yields a shake again.
        float[][] readings = {{0, 0, 9.8f}, {30, 0, 0}, {0, 30, 0}};
        for (float[] v : readings) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, v).build());
        }
        assertEquals("SENSOR_SHAKE", LuaCall.tick().eventName);
        assertNull(LuaCall.tick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, readings[2]).build());
        assertEquals("SENSOR_SHAKE", LuaCall.tick().eventName);
        // Unregistering removes the listener from the sensor manager, so none is left.
        sync("ACT_SENSOR_SHAKE_UNREGISTER", "{}");
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    /**
     * The permission fragment is added through the main looper, so the helper idles first. The
     * cast expects a GrantManager.GrantFragment to be found under FRAGMENT_TAG.
     */
    private GrantManager.GrantFragment grantFragment() {
        shadowOf(Looper.getMainLooper()).idle();
        return (GrantManager.GrantFragment) activity.getFragmentManager().findFragmentByTag(GrantManager.FRAGMENT_TAG);
    }

    @Test
    public void permissionsAreDetectedRequestedAndSet() throws Exception {
        // Without the grant, the camera is detected as not granted. A CHECK_PERMISSION call waits
        // for the fragment's result. Request code 1 with PERMISSION_DENIED gives "deny_never_ask"
        // while no rationale should be shown, and plain "deny" once the package manager says a
        // rationale should be shown.
        String cam = "{\"permission\":\"" + CAMERA + "\"}";
        assertFalse(async("DETECT_PERMISSION", 1, cam).getBoolean("granted"));
        LuaCall.async_call("CHECK_PERMISSION", 2, cam, null);
        grantFragment().onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("deny_never_ask", answer(2).getString("result"));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        LuaCall.async_call("CHECK_PERMISSION", 3, cam, null);
        grantFragment().onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("deny", answer(3).getString("result"));

        // With the camera granted, V2 starts the permission request activity; clearing earlier
        // starts first makes the next started activity that request. The result names
        // READ_MEDIA_IMAGES, yet the answer lists READ_ALBUM as granted, so the album entry is
        // judged by that platform permission. The camera is reported granted alongside it.
        shadowOf(app).grantPermissions(CAMERA);
        assertTrue(async("DETECT_PERMISSION", 4, cam).getBoolean("granted"));
        String album = GrantManager.READ_ALBUM;
        shadowOf(activity).clearNextStartedActivities();
        LuaCall.async_call("CHECK_PERMISSION_V2", 5, "{\"permissions\":[\"" + CAMERA + "\",\"" + album + "\"]}", null);
        GrantManager.GrantFragment f = grantFragment();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        f.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        JSONObject results = answer(5).getJSONObject("results");
        assertEquals("granted", results.getString(CAMERA));
        assertEquals("granted", results.getString(album));

        // The notification permission opens the app notification settings screen and answers value
        // true. GOTO_APPLICATION_SETTINGS opens the details screen with a package: URI naming this
        // app.
        assertEquals("{\"value\":true}", sync("OPEN_PERMISSION_SETTING", "{\"permission\":\"android.permission.POST_NOTIFICATIONS\"}"));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        LuaCall.invoke("GOTO_APPLICATION_SETTINGS", "{}", null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void advertisingIdComesFromTheServiceOnceAndIsKept() throws Exception {
        // Before any advertising-id service exists, the async answer reports succ false.
        assertFalse(async("GET_GOOGLE_ADVERTISING_ID", 1, "{}").getBoolean("succ"));
        // The service is registered for the start action in the Play services package, and binding
        // to it yields the binder below.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        ComponentName cn = new ComponentName("com.google.android.gms", "AdIdService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(intent.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, cn, new Binder() {
            // The reply writes no exception and then "ad-" plus the transaction code. Getting
            // "ad-1" back therefore shows the id was read with code 1, the first call transaction.
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString("ad-" + code);
                return true;
            }
        });
        // After the async answer, the sync call returns the same value taken from the service's
        // reply.
        JSONObject r = async("GET_GOOGLE_ADVERTISING_ID", 2, "{}");
        assertEquals("ad-1", r.getString("value"));
        assertEquals("{\"value\":\"ad-1\"}", sync("GET_GOOGLE_ADVERTISING_ID", "{}"));
    }
}
