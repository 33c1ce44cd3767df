/*
 * Answers Lua's queries about the device, app and system by reading Android services, the package
 * manager, Build fields and the sticky battery broadcast, returning most results as JSONObjects or
 * plain values. Contexts come from EjoySDK, so its init must have run first. Ids that must stay
 * stable (uuid, utdid and the last fetched gaid) live in a private SharedPreferences file, written
 * once through stored or after a successful advertising-id fetch. The async variants take a cbid
 * and answer through LuaCall.onAsyncCallResponse. The advertising-id path binds to a service and
 * answers from its callbacks.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.torbenix.ejoysdk.apmhelper.EjoyNetworkInfo;
import com.torbenix.ejoysdk.utils.GpuUtil;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.ejoysdk.utils.SimulatorUtil;

import java.io.File;
import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device, app and system info for Lua's SYSINFO_* and related calls, read from the device.
 */
public class EjoySysinfo {
    private static final String TAG = "EjoySysinfo";
    private static final String PREFS = "ejoysdk_sysinfo";
    /**
     * Set through setManualCutoutInfo. While it is non-null, getCutoutInfo returns this very
     * object instead of reading the window; setting null brings the window read back.
     */
    private static JSONObject manualCutoutInfo;

    private static Context appCtx() {
        return EjoySDK.getInstance().getAppCtx();
    }

    private static SharedPreferences prefs() {
        return appCtx().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A value kept in prefs: the one kept before, else made, which is kept from then on. */
    private static synchronized String stored(String key, String made) {
        String value = prefs().getString(key, null);
        if (value == null) {
            value = made;
            prefs().edit().putString(key, value).apply();
        }
        return value;
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(appCtx().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null setting becomes an empty string, which deviceId treats as missing.
        return id == null ? "" : id;
    }

    /** The Android id, or this install's UUID on a device without one. */
    public static String deviceId() {
        String id = getAndroidId();
        return TextUtils.isEmpty(id) ? getUuid() : id;
    }

    public static JSONObject getDeviceWithAndroidId(JSONObject j, byte[] chunk) {
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "device_id", deviceId());
        JsonUtil.pubObject(json, "android_id", getAndroidId());
        return json;
    }

    public static String getUuid() {
        // Draws a random UUID on every call, but only the first is stored, so the value stays
        // fixed until the app's data is cleared.
        return stored("uuid", UUID.randomUUID().toString());
    }

    /** A random 24-character device token, kept for this install. */
    public static String getUtdid() {
        // 18 random bytes encode to exactly 24 Base64 characters with no padding (6 groups of 3
        // bytes, 4 characters each); as with getUuid, only the first value drawn is kept.
        byte[] bytes = new byte[18];
        new SecureRandom().nextBytes(bytes);
        return stored("utdid", Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    /** The vendor's open anonymous id where the system offers one, else "". */
    public static String getOAID() {
        try {
            // Looked up by name through reflection; if the class, method or constructor is missing
            // or the call throws, the catch returns an empty string.
            Class<?> provider = Class.forName("com.android.id.impl.IdProviderImpl");
            Object oaid = provider.getMethod("getOAID", Context.class).invoke(provider.newInstance(), appCtx());
            return oaid == null ? "" : oaid.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /** The advertising id fetched last by GET_GOOGLE_ADVERTISING_ID's async call, else "". */
    public static String getGoogleAdvertisingId() {
        // Written by answerAdId after a successful fetch; empty before that has ever happened.
        return prefs().getString("gaid", "");
    }

    /**
     * Asks Google Play services' advertising id service for the id and answers
     * {"succ":true,"value":id} or {"succ":false,"msg":..}.
     */
    public static void getGoogleAdvertisingIdAysnc(final int cbid) {
        final Context ctx = appCtx();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // With no resolvable service there is nothing to bind to, so the failure is answered at
        // once.
        if (ctx.getPackageManager().resolveService(intent, 0) == null) {
            answerAdId(cbid, null, "advertising id service not found");
            return;
        }
        ServiceConnection conn = new ServiceConnection() {
            // Set by once, so a disconnect after or instead of a connection cannot answer the same
            // cbid a second time.
            boolean answered;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                String id = null;
                String msg = "advertising id service failed";
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    service.transact(1, data, reply, 0);
                    // Rethrows an exception reported by the remote side, so it is caught below and
                    // its message becomes msg instead of an id being read.
                    reply.readException();
                    id = reply.readString();
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null" instead of failing.
                    msg = String.valueOf(e.getMessage());
                } finally {
                    // The parcels come from a pool and go back to it whether or not the call
                    // failed.
                    data.recycle();
                    reply.recycle();
                }
                once(id, msg);
                // The connection is released once the id has been read and answered.
                ctx.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                once(null, "advertising id service disconnected");
            }

            private void once(String id, String msg) {
                if (!answered) {
                    answered = true;
                    answerAdId(cbid, id, msg);
                }
            }
        };
        // When bindService returns false, no connection callback will arrive, so the failure is
        // answered here.
        if (!ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            answerAdId(cbid, null, "advertising id service not bound");
        }
    }

    private static void answerAdId(int cbid, String id, String msg) {
        JSONObject json = new JSONObject();
        // succ is true for any non-null id, and only then is the id stored for
        // getGoogleAdvertisingId.
        JsonUtil.pubObject(json, "succ", id != null);
        if (id != null) {
            prefs().edit().putString("gaid", id).apply();
            JsonUtil.pubObject(json, "value", id);
        } else {
            JsonUtil.pubObject(json, "msg", msg);
        }
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }

    private static Intent batteryIntent() {
        // A null receiver returns the last sticky battery broadcast without registering anything;
        // the result can be null.
        return appCtx().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** {"level": percent (-1 when unknown), "charging": bool} from the sticky battery broadcast. */
    public static JSONObject getBattery() {
        Intent battery = batteryIntent();
        JSONObject json = new JSONObject();
        // Each extra falls back to -1 when the broadcast or the extra is missing.
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Scales to a percentage with integer division: level 45 of scale 50 gives 45*100/50 = 90;
        // a negative level or a scale of 0 or less gives -1.
        JsonUtil.pubObject(json, "level", level < 0 || scale <= 0 ? -1 : level * 100 / scale);
        // A full battery counts as charging as well.
        JsonUtil.pubObject(json, "charging", status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
        return json;
    }

    /** getBattery plus every field of the sticky battery broadcast. */
    public static void getBatteryV2(int cbid) {
        JSONObject json = getBattery();
        // Read again for the extra fields; when it is null, only level and charging are sent.
        Intent battery = batteryIntent();
        if (battery != null) {
            JsonUtil.pubObject(json, "scale", battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
            JsonUtil.pubObject(json, "status", battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1));
            JsonUtil.pubObject(json, "plugged", battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
            JsonUtil.pubObject(json, "health", battery.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));
            // The extra is in tenths of a degree Celsius, so 312 becomes 31.2; a missing extra
            // gives 0.0.
            JsonUtil.pubObject(json, "temperature", battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0);
            JsonUtil.pubObject(json, "voltage", battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
            JsonUtil.pubObject(json, "technology", battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
            JsonUtil.pubObject(json, "present", battery.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false));
        }
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }

    /** BatteryManager's live properties: capacity, charge and energy counters, current now and average. */
    public static void getBatteryExt(int cbid, JSONObject j) {
        BatteryManager bm = (BatteryManager) appCtx().getSystemService(Context.BATTERY_SERVICE);
        JSONObject json = new JSONObject();
        // Each property is passed on as BatteryManager reports it, with no scaling or range
        // checks.
        JsonUtil.pubObject(json, "capacity", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        JsonUtil.pubObject(json, "charge_counter", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER));
        JsonUtil.pubObject(json, "current_now", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW));
        JsonUtil.pubObject(json, "current_average", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE));
        JsonUtil.pubObject(json, "energy_counter", bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER));
        JsonUtil.pubObject(json, "charging", bm.isCharging());
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }

    /** 0 none, 1 wifi, 2 mobile, 3 ethernet, 4 other. */
    public static int getNetworkType() {
        // Builds a fresh EjoyNetworkInfo on every call, independent of the snapshot kept by
        // EjoySDK's network monitor.
        return new EjoyNetworkInfo(appCtx()).getNetStatus().getValue();
    }

    /** NONE, WIFI, 2G, 3G, 4G, 5G, MOBILE, ETHERNET or the system's name of the type. */
    public static String getNetworkTypeName() {
        return new EjoyNetworkInfo(appCtx()).getTypeName();
    }

    public static JSONObject getScreen(JSONObject j, byte[] chunk) {
        Activity activity = EjoySDK.getInstance().getCtx();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the whole display, system bars included.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "width", dm.widthPixels);
        JsonUtil.pubObject(json, "height", dm.heightPixels);
        JsonUtil.pubObject(json, "density", dm.density);
        JsonUtil.pubObject(json, "dpi", dm.densityDpi);
        JsonUtil.pubObject(json, "xdpi", dm.xdpi);
        JsonUtil.pubObject(json, "ydpi", dm.ydpi);
        // A Configuration orientation constant, for example 1 for portrait and 2 for landscape.
        JsonUtil.pubObject(json, "orientation", activity.getResources().getConfiguration().orientation);
        return json;
    }

    /** System memory from ActivityManager.MemoryInfo, in bytes. */
    public static JSONObject getMemory(Context ctx) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "total", mi.totalMem);
        JsonUtil.pubObject(json, "avail", mi.availMem);
        // threshold is the available-memory level at which the system considers memory low, which
        // low_memory reports.
        JsonUtil.pubObject(json, "threshold", mi.threshold);
        JsonUtil.pubObject(json, "low_memory", mi.lowMemory);
        return json;
    }

    private static JSONObject statFs(File dir) {
        JSONObject json = new JSONObject();
        try {
            StatFs fs = new StatFs(dir.getPath());
            JsonUtil.pubObject(json, "total", fs.getTotalBytes());
            JsonUtil.pubObject(json, "avail", fs.getAvailableBytes());
        } catch (Exception e) {
            LogUtil.e(TAG, "statfs " + dir + ": " + e.getMessage());
        }
        return json;
    }

    /** Total and available bytes of the app's internal storage. */
    public static JSONObject getStorage(Context ctx) {
        // Reports the partition that holds the app's files directory.
        return statFs(ctx.getFilesDir());
    }

    /** Internal and, when mounted, external storage, in bytes. */
    public static JSONObject getStorageInfo(Context ctx) {
        JSONObject json = new JSONObject();
        // The data partition stands for internal storage. external is added only when the app's
        // external files dir exists and storage is mounted; otherwise the key is absent.
        JsonUtil.pubObject(json, "internal", statFs(Environment.getDataDirectory()));
        File ext = ctx.getExternalFilesDir(null);
        if (ext != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            JsonUtil.pubObject(json, "external", statFs(ext));
        }
        return json;
    }

    /** The OpenGL ES version the device reports, with its GPU's renderer and vendor once known. */
    public static JSONObject getOpenGLInfo(JSONObject j, byte[] chunk) {
        ActivityManager am = (ActivityManager) appCtx().getSystemService(Context.ACTIVITY_SERVICE);
        JSONObject json = GpuUtil.getGpuInfo();
        // Adds the device's reported GLES version string to the object GpuUtil returns.
        JsonUtil.pubObject(json, "gles_version", am.getDeviceConfigurationInfo().getGlEsVersion());
        return json;
    }

    public static String getAppName() {
        Context ctx = appCtx();
        // loadLabel gives a CharSequence, which valueOf turns into a String.
        return String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
    }

    private static PackageInfo packageInfo() {
        try {
            return appCtx().getPackageManager().getPackageInfo(appCtx().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static long getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getPackageName() {
        return appCtx().getPackageName();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /** The values that don't change while the app runs, in one object. */
    public static JSONObject getDeviceStaticInfo() {
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "brand", Build.BRAND);
        JsonUtil.pubObject(json, "model", Build.MODEL);
        JsonUtil.pubObject(json, "manufacturer", Build.MANUFACTURER);
        JsonUtil.pubObject(json, "device", Build.DEVICE);
        JsonUtil.pubObject(json, "hardware", Build.HARDWARE);
        JsonUtil.pubObject(json, "os_version", Build.VERSION.RELEASE);
        JsonUtil.pubObject(json, "sdk_int", Build.VERSION.SDK_INT);
        // SUPPORTED_ABIS keeps the device's order of preference, most preferred first.
        JsonUtil.pubObject(json, "abis", new JSONArray(java.util.Arrays.asList(Build.SUPPORTED_ABIS)));
        JsonUtil.pubObject(json, "cpu_cores", Runtime.getRuntime().availableProcessors());
        // Taken from getMemory's total, or 0 if it is absent.
        JsonUtil.pubObject(json, "total_memory", getMemory(appCtx()).optLong("total"));
        return json;
    }

    /** The current Wi-Fi connection from WifiManager. */
    public static JSONObject getWifiInfo() {
        WifiManager wm = (WifiManager) appCtx().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager, enabled is false and no connection fields are added.
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "enabled", wm != null && wm.isWifiEnabled());
        if (info != null) {
            int ip = info.getIpAddress();
            JsonUtil.pubObject(json, "ssid", info.getSSID());
            JsonUtil.pubObject(json, "bssid", info.getBSSID());
            JsonUtil.pubObject(json, "rssi", info.getRssi());
            JsonUtil.pubObject(json, "link_speed", info.getLinkSpeed());
            JsonUtil.pubObject(json, "frequency", info.getFrequency());
            JsonUtil.pubObject(json, "ip", (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff));
        }
        return json;
    }

    /** Operator, SIM and data network from TelephonyManager. */
    public static JSONObject getMobileInfo() {
        TelephonyManager tm = (TelephonyManager) appCtx().getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject json = new JSONObject();
        // No TelephonyManager gives an empty object.
        if (tm == null) {
            return json;
        }
        JsonUtil.pubObject(json, "operator", tm.getNetworkOperator());
        JsonUtil.pubObject(json, "operator_name", tm.getNetworkOperatorName());
        JsonUtil.pubObject(json, "country", tm.getNetworkCountryIso());
        JsonUtil.pubObject(json, "sim_operator", tm.getSimOperator());
        JsonUtil.pubObject(json, "sim_operator_name", tm.getSimOperatorName());
        JsonUtil.pubObject(json, "sim_country", tm.getSimCountryIso());
        JsonUtil.pubObject(json, "sim_state", tm.getSimState());
        // getDataNetworkType can throw SecurityException without the phone-state permission;
        // network_type is then left out and the other fields are still returned.
        try {
            JsonUtil.pubObject(json, "network_type", EjoyNetworkInfo.mobileGeneration(tm.getDataNetworkType()));
        } catch (SecurityException e) {
            LogUtil.e(TAG, "no phone state permission");
        }
        return json;
    }

    public static boolean isVPNConnected() {
        ConnectivityManager cm = (ConnectivityManager) appCtx().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true at the first network with VPN transport; no networks, or none with it,
        // gives false.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    /** The window's brightness (0-1), or the system's when the window follows it: {"value":..}. */
    public static JSONObject getAppBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        // A negative value such as BRIGHTNESS_OVERRIDE_NONE means the window has no override, so
        // the system setting is scaled from 0-255 to 0-1. For example, 204 gives 0.8, and a
        // missing setting falls back to 128, about 0.502.
        if (value < 0) {
            value = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        }
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "value", value);
        return json;
    }

    /** Sets the window's brightness to "value" (0-1). */
    public static void setAppBrightness(Activity activity, JSONObject j) {
        // A missing value falls back to BRIGHTNESS_OVERRIDE_NONE, which acts like resetBrightness;
        // given values are not clamped here.
        setWindowBrightness(activity, (float) j.optDouble("value", WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE));
    }

    /** The window follows the system brightness again. */
    public static void resetBrightness(Activity activity) {
        setWindowBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private static void setWindowBrightness(final Activity activity, final float value) {
        // Window attributes are changed on the UI thread; they are read, edited and set back so
        // the window applies the change.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = value;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    private static Intent viewIntent(JSONObject j) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(j.optString("url")));
    }

    public static boolean canOpenUrl(JSONObject j) {
        // True only when some Activity on the device can handle VIEW for the given url.
        return viewIntent(j).resolveActivity(appCtx().getPackageManager()) != null;
    }

    public static void openUrl(JSONObject j, byte[] chunk) {
        try {
            // Failures such as no Activity handling the url are logged and swallowed; nothing is
            // reported back to Lua.
            EjoySDK.getInstance().getCtx().startActivity(viewIntent(j));
        } catch (Exception e) {
            LogUtil.e(TAG, "open url failed: " + e.getMessage());
        }
    }

    /** Cutout info set by Lua, else the safe insets and cutout rects of the Activity's window. */
    public static JSONObject getCutoutInfo() {
        if (manualCutoutInfo != null) {
            // Returned as set, not copied, so a caller that changes it changes what later calls
            // see.
            return manualCutoutInfo;
        }
        JSONObject json = new JSONObject();
        View decor = EjoySDK.getInstance().getCtx().getWindow().getDecorView();
        // The insets are null until the decor view is attached, and then has_cutout is reported
        // false.
        WindowInsets insets = decor.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        JsonUtil.pubObject(json, "has_cutout", cutout != null);
        if (cutout != null) {
            JsonUtil.pubObject(json, "left", cutout.getSafeInsetLeft());
            JsonUtil.pubObject(json, "top", cutout.getSafeInsetTop());
            JsonUtil.pubObject(json, "right", cutout.getSafeInsetRight());
            JsonUtil.pubObject(json, "bottom", cutout.getSafeInsetBottom());
            JSONArray rects = new JSONArray();
            for (Rect r : cutout.getBoundingRects()) {
                // Each cutout rect becomes [left, top, right, bottom].
                rects.put(new JSONArray().put(r.left).put(r.top).put(r.right).put(r.bottom));
            }
            JsonUtil.pubObject(json, "rects", rects);
        }
        return json;
    }

    public static void setManualCutoutInfo(JSONObject j) {
        manualCutoutInfo = j;
    }

    public static boolean hasPkgInstalled(Context ctx, String pkgName) {
        try {
            // Only the lookup's success matters; NameNotFoundException means the package is not
            // installed.
            ctx.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether an Activity answers "action" (default VIEW) with "url" and "package" if given. */
    public static boolean canResolveActivity(Context ctx, JSONObject j) {
        // The action defaults to VIEW, and url and package are applied only when their keys exist,
        // so a missing package lets any app match.
        Intent intent = new Intent(j.optString("action", Intent.ACTION_VIEW));
        if (j.has("url")) {
            intent.setData(Uri.parse(j.optString("url")));
        }
        if (j.has("package")) {
            intent.setPackage(j.optString("package"));
        }
        return ctx.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** {key: value} of the system properties named in "keys". */
    public static JSONObject getSystemProperties(JSONObject j) {
        JSONObject json = new JSONObject();
        JSONArray keys = j.optJSONArray("keys");
        // A missing keys array gives an empty object; a repeated key overwrites its earlier entry.
        for (int i = 0; keys != null && i < keys.length(); i++) {
            JsonUtil.pubObject(json, keys.optString(i), SimulatorUtil.systemProperty(keys.optString(i)));
        }
        return json;
    }
}
