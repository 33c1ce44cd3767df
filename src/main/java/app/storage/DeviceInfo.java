/*
 * Caches device and app details (uid, version name, ABI, signing certificate, Wi-Fi BSSID and
 * SSID, a manifest meta-data value, system-property lookups and installed or launcher package
 * lists) in static fields, and joins them into one string that is hashed into a name-based UUID.
 * Each getter takes the DeviceInfo.class lock, forces its refresh flag on when its cached value is
 * empty or null, reloads only while the flag is on and CollectorHelper.isEnabled() is true, then
 * turns the flag off. A reload happens only when a value is missing or when refreshAsync has
 * turned the flags back on; otherwise the cached value is returned.
 */
package app.storage;

import app.net.StringDecoder;
import app.common.Logger;
import app.counter.CollectorHelper;
import app.net2.Dispatcher;
import app.telemetry.touch.DebugLog;
import app.util.text.TextUtils2;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * All members are static and the class holds no instance state, so every caller shares one cache.
 */
public class DeviceInfo {
    /**
     * loadPackageLists swaps in new lists when it loads, so a list a caller already holds is not
     * changed by a later load.
     */
    public static List<String> installedAppDetails = Collections.synchronizedList(new ArrayList());
    public static List<String> launcherAppDetails = Collections.synchronizedList(new ArrayList());
    public static List<String> installedPackageNames = Collections.synchronizedList(new ArrayList());
    public static List<String> launcherPackageNames = Collections.synchronizedList(new ArrayList());
    /**
     * Keeps 5 core threads and up to 10, lets idle extra threads die after 1000 ms, and queues up
     * to 50 tasks; with DiscardPolicy a task that arrives when the pool and queue are full is
     * dropped without an exception.
     */
    public static ExecutorService executor = new ThreadPoolExecutor(5, 10, 1000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(50), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
    /**
     * An empty value makes the matching getter force a reload on its next call.
     */
    public static String versionName = "";
    /**
     * Null makes getSignatureCertificate and getSignatureHash force a reload through flag 2.
     */
    public static Signature[] signatures = null;
    public static String uid = "";
    public static String metaValue = "";
    public static String abi = "";
    public static String bssid = "";
    public static String ssid = "";
    /**
     * getProperty reads and fills this map while holding the class lock; all keys share the single
     * refresh flag 3.
     */
    public static HashMap<String, String> propertyCache = new HashMap();
    public static HashMap<String, String> secondaryCache = new HashMap();
    // Per-value refresh flags; a missing entry counts as "needs refresh".
    public static ConcurrentHashMap<Integer, Boolean> refreshFlags = new ConcurrentHashMap();

    /**
     * Writes the static abi field directly, apart from the flag logic in getAbi, and returns it.
     */
    public static String loadAbi(Context context) {
        // A null context returns without touching the cached abi.
        if (context == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Reads a field of ApplicationInfo by reflection; a failure is only printed and
                // leaves abi as it was, so the fallback below decides.
                abi = (String) AppUtils.getFieldValue(context.getApplicationInfo(), StringDecoder.decode(""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Falls back to the first entry of Build.SUPPORTED_ABIS, the most preferred ABI of the
            // device.
            if (TextUtils2.isEmpty(abi)) {
                abi = Build.SUPPORTED_ABIS[0];
            }
        } else if (TextUtils.isEmpty(abi = Build.CPU_ABI)) {
            // Before API 21 the primary CPU_ABI is used, and CPU_ABI2 only when the primary is
            // empty.
            abi = Build.CPU_ABI2;
        }
        Logger.log(Log.DEBUG, Logger.TAG, StringDecoder.decode(""), abi);
        return abi;
    }

    /**
     * Sets flags 0 to 9 to true, so each getter reloads on its next call; refreshAsync runs this
     * under the class lock.
     */
    public static void resetFlags() {
        refreshFlags.put(Integer.valueOf(0), Boolean.valueOf(true));
        refreshFlags.put(Integer.valueOf(1), Boolean.valueOf(true));
        refreshFlags.put(Integer.valueOf(2), Boolean.valueOf(true));
        refreshFlags.put(Integer.valueOf(3), Boolean.valueOf(true));
        refreshFlags.put(Integer.valueOf(4), Boolean.valueOf(true));
        refreshFlags.put(Integer.valueOf(5), Boolean.valueOf(true));
        refreshFlags.put(Integer.valueOf(6), Boolean.valueOf(true));
        refreshFlags.put(Integer.valueOf(7), Boolean.valueOf(true));
        refreshFlags.put(Integer.valueOf(8), Boolean.valueOf(true));
        refreshFlags.put(Integer.valueOf(9), Boolean.valueOf(true));
    }

    // type 1: launcher activities, type 0: installed applications.
    public static void loadPackageLists(Context context, int type) {
        StringDecoder.decode("");
        String message = StringDecoder.decode("") + type;
        // Launcher mode runs the intent query twice, first for detail lines and then for bare
        // package names.
        if (type == 1) {
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
            // The new list is filled and only then assigned to the field, so readers never see a
            // list that is half cleared.
            List<String> details = Collections.synchronizedList(new ArrayList());
            StringDecoder.decode("");
            StringDecoder.decode("");
            Intent intent = new Intent(StringDecoder.decode(""));
            try {
                PackageManager packageManager = context.getPackageManager();
                for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
                    // The label is normalised by one regex replacement before it is appended to
                    // the line.
                    String label = info.activityInfo.loadLabel(packageManager).toString()
                            .replaceAll(StringDecoder.decode(""), StringDecoder.decode(""));
                    // The system and non-system branches add the same line, so every resolved
                    // activity gives one entry, and a package with several matching activities
                    // gives several.
                    if (AppUtils.isSystemPackage(packageManager, info.activityInfo.packageName)) {
                        details.add(info.activityInfo.packageName + StringDecoder.decode("")
                                + info.activityInfo.applicationInfo.sourceDir + StringDecoder.decode("") + label);
                        continue;
                    }
                    details.add(info.activityInfo.packageName + StringDecoder.decode("")
                            + info.activityInfo.applicationInfo.sourceDir + StringDecoder.decode("") + label);
                }
            } catch (Throwable e) {
                DebugLog.error(StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage());
            }
            // An exception mid-loop is only logged, so the partial list still replaces the
            // previous one.
            launcherAppDetails = details;
            List<String> names = Collections.synchronizedList(new ArrayList());
            StringDecoder.decode("");
            StringDecoder.decode("");
            // The second query builds its own Intent and list, so failure there does not affect
            // the detail list assigned above.
            Intent namesIntent = new Intent(StringDecoder.decode(""));
            try {
                PackageManager packageManager = context.getPackageManager();
                for (ResolveInfo info : packageManager.queryIntentActivities(namesIntent, 0)) {
                    if (AppUtils.isSystemPackage(packageManager, info.activityInfo.packageName)) {
                        names.add(info.activityInfo.packageName);
                        continue;
                    }
                    names.add(info.activityInfo.packageName);
                }
            } catch (Throwable e) {
                DebugLog.error(StringDecoder.decode(""), Log.getStackTraceString(e));
            }
            launcherPackageNames = names;
        } else if (type == 0) {
            // Installed mode lists every application that getInstalledApplications returns, with
            // no launcher filter.
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
            List<String> details = Collections.synchronizedList(new ArrayList());
            StringDecoder.decode("");
            StringDecoder.decode("");
            try {
                // The second loop makes the same call again, so the two lists can differ if
                // packages change in between.
                for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(1152)) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        details.add(info.packageName + StringDecoder.decode("") + info.sourceDir + StringDecoder.decode(""));
                        continue;
                    }
                    details.add(info.packageName + StringDecoder.decode("") + info.sourceDir + StringDecoder.decode(""));
                }
            } catch (Throwable e) {
                DebugLog.error(StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage());
            }
            // Like the launcher branch, a failure leaves a partial list that still replaces the
            // old one.
            installedAppDetails = details;
            List<String> names = Collections.synchronizedList(new ArrayList());
            StringDecoder.decode("");
            StringDecoder.decode("");
            try {
                for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(1152)) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        names.add(info.packageName);
                        continue;
                    }
                    names.add(info.packageName);
                }
            } catch (Throwable e) {
                DebugLog.error(StringDecoder.decode(""), Log.getStackTraceString(e));
            }
            installedPackageNames = names;
        } else {
            // Any other type only logs, and all four lists stay as they were.
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    /**
     * Returns the Linux uid of this app as a decimal string, cached under flag 4.
     */
    public static String getUid(Context context) {
        synchronized (DeviceInfo.class) {
            // Only an empty uid forces flag 4 here, so a failed lookup is retried on every call
            // while collection is enabled.
            if (TextUtils2.isEmpty(uid)) {
                setFlag(4, true);
            }
            if (isFlagEnabled(4) && CollectorHelper.isEnabled()) {
                try {
                    // GET_META_DATA is requested but only the uid of the returned info is used.
                    uid = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).uid);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                // The flag is cleared even when the lookup threw, so a non-empty cached uid stays
                // until refreshAsync.
                setFlag(4, false);
            }
        }
        return TextUtils2.defaultIfEmpty(uid, "");
    }

    /**
     * Returns this app's versionName, cached under flag 1.
     */
    public static String getVersionName(Context context) {
        synchronized (DeviceInfo.class) {
            if (TextUtils2.isEmpty(versionName)) {
                setFlag(1, true);
            }
            if (isFlagEnabled(1) && CollectorHelper.isEnabled()) {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    // A null versionName in the package info is stored as is and goes through
                    // defaultIfEmpty on return.
                    if (packageInfo != null) {
                        versionName = packageInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException unused) {
                }
                // NameNotFoundException is ignored and the flag still cleared; an empty cache
                // turns the flag back on at the next call.
                setFlag(1, false);
            }
        }
        return TextUtils2.defaultIfEmpty(versionName, "");
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection, cached under flag 8.
     */
    public static String getBssid(Context context) {
        synchronized (DeviceInfo.class) {
            if (TextUtils2.isEmpty(bssid)) {
                setFlag(8, true);
            }
            if (isFlagEnabled(8) && CollectorHelper.isEnabled()) {
                // Without the permission the cached bssid is kept and the flag is still cleared.
                if (hasWifiPermission(context)) {
                    bssid = ((WifiManager) context.getSystemService(StringDecoder.decode(""))).getConnectionInfo().getBSSID();
                }
                setFlag(8, false);
            }
        }
        return TextUtils2.defaultIfEmpty(bssid, "");
    }

    /**
     * Returns the SSID, cached under flag 9; loadSsid does the permission check and the reading.
     */
    public static String getSsid(Context context) {
        synchronized (DeviceInfo.class) {
            if (TextUtils2.isEmpty(ssid)) {
                setFlag(9, true);
            }
            if (isFlagEnabled(9) && CollectorHelper.isEnabled()) {
                loadSsid(context);
                setFlag(9, false);
            }
        }
        return TextUtils2.defaultIfEmpty(ssid, "");
    }

    /**
     * Below API 23 there are no runtime permissions, so the result is true; from API 23 a null
     * context gives false.
     */
    public static boolean hasWifiPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context == null || context.checkSelfPermission(StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Builds an X.509 certificate from the first signer of this app, or returns null when no
     * signer is cached or parsing fails.
     */
    public static X509Certificate getSignatureCertificate(Context context) {
        X509Certificate x509Certificate;
        synchronized (DeviceInfo.class) {
            if (signatures == null) {
                setFlag(2, true);
            }
            if (isFlagEnabled(2) && CollectorHelper.isEnabled()) {
                loadSignatures(context);
                setFlag(2, false);
            }
            // Only signatures[0] is used; a null or empty array gives no bytes and so a null
            // result.
            byte[] encoded = (signatures == null || signatures.length <= 0) ? null : signatures[0].toByteArray();
            x509Certificate = null;
            if (encoded != null) {
                try {
                    // A parse failure is swallowed and leaves the result null.
                    x509Certificate = (X509Certificate) CertificateFactory.getInstance(StringDecoder.decode("")).generateCertificate(new ByteArrayInputStream(encoded));
                } catch (Throwable unused) {
                }
            }
        }
        return x509Certificate;
    }

    /**
     * On any failure the signatures field keeps its previous value.
     */
    public static void loadSignatures(Context context) {
        try {
            // From API 28 the signers come from signingInfo.getApkContentsSigners(); older
            // releases use the GET_SIGNATURES field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            } else {
                signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * Writes the static ssid only when the permission check passes; otherwise the cached value
     * stays.
     */
    public static void loadSsid(Context context) {
        if (hasWifiPermission(context)) {
            int sdkInt = Build.VERSION.SDK_INT;
            // Only API 27 (O_MR1) satisfies greater than 26 and less than 28, so this branch reads
            // the SSID from the active network's extra info.
            if (sdkInt > Build.VERSION_CODES.O && sdkInt < Build.VERSION_CODES.P) {
                if (sdkInt == Build.VERSION_CODES.O_MR1) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(""));
                    assert connectivityManager != null;
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // A disconnected network or null extra info leaves ssid unchanged.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getExtraInfo() != null) {
                        StringDecoder.decode("");
                        String message = StringDecoder.decode("") + activeNetworkInfo.getExtraInfo();
                        ssid = activeNetworkInfo.getExtraInfo().replace(StringDecoder.decode(""), "");
                    }
                }
            } else {
                // On every other API level the SSID is read from WifiManager.getConnectionInfo().
                WifiManager wifiManager = (WifiManager) context.getSystemService(StringDecoder.decode(""));
                assert wifiManager != null;
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                StringDecoder.decode("");
                String message = StringDecoder.decode("") + connectionInfo.getSSID();
                // The substring drops exactly one character from each end, so a 6-character value
                // keeps characters 1 through 4.
                String currentSsid = connectionInfo.getSSID();
                // Strip the surrounding quotes reported since API 17.
                ssid = sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1 && currentSsid.startsWith(StringDecoder.decode("")) && currentSsid.endsWith(StringDecoder.decode(""))
                        ? currentSsid.substring(1, currentSsid.length() - 1) : currentSsid;
            }
        }
    }

    /**
     * Flag indices used by the getters: 0 app lists, 1 version, 2 signatures, 3 properties, 4 uid,
     * 6 meta value, 7 ABI, 8 BSSID, 9 SSID.
     */
    public static void setFlag(int type, boolean value) {
        refreshFlags.put(Integer.valueOf(type), Boolean.valueOf(value));
    }

    /**
     * A missing entry counts as true, so each value is loaded on its first call after startup.
     */
    public static boolean isFlagEnabled(int type) {
        Boolean bool = refreshFlags.get(Integer.valueOf(type));
        if (bool == null) {
            return true;
        }
        return bool.booleanValue();
    }

    /**
     * Returns the detail lines for type 1 (launcher) or any other type (installed); only types 0
     * and 1 trigger a load.
     */
    public static List<String> getAppList(Context context, int type) {
        List<String> list;
        synchronized (DeviceInfo.class) {
            // Flag 0 is shared with getPackageNames; one load fills both the detail and name lists
            // of the requested type.
            if ((type == 1 && launcherAppDetails.isEmpty()) || (type == 0 && installedAppDetails.isEmpty())) {
                setFlag(0, true);
            }
            if (isFlagEnabled(0) && CollectorHelper.isEnabled()) {
                loadPackageLists(context, type);
                setFlag(0, false);
            }
            StringDecoder.decode("");
            String message = StringDecoder.decode("") + type;
            // The shared field itself is returned; iteration should synchronize on the list, as
            // Collections.synchronizedList requires.
            list = type == 1 ? launcherAppDetails : installedAppDetails;
        }
        return list;
    }

    /**
     * Stores one meta-data entry of the given package in metaValue; any failure leaves the
     * previous value.
     */
    public static void loadMetaValue(Context context, String packageName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                StringDecoder.decode("");
                StringDecoder.decode("");
            }
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                StringDecoder.decode("");
                StringDecoder.decode("");
            } else {
                // Objects.toString turns a missing key into an empty string, so the getter will
                // force a reload next time.
                metaValue = Objects.toString(metaData.get(StringDecoder.decode("")), "");
                DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + metaValue);
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * The list type comes from Dispatcher.getType() instead of a parameter; a type other than 0 or
     * 1 returns the installed names without a load.
     */
    public static List<String> getPackageNames(Context context) {
        synchronized (DeviceInfo.class) {
            int type = Dispatcher.getType();
            if ((type == 1 && launcherPackageNames.isEmpty()) || (type == 0 && installedPackageNames.isEmpty())) {
                setFlag(0, true);
            }
            if (isFlagEnabled(0) && CollectorHelper.isEnabled()) {
                loadPackageLists(context, type);
                setFlag(0, false);
            }
            StringDecoder.decode("");
            String message = StringDecoder.decode("") + type;
            // Returns the live shared list, as getAppList does.
            if (type == 1) {
                return launcherPackageNames;
            }
            return installedPackageNames;
        }
    }

    /**
     * Encodes bytes as uppercase hex, two characters per byte; for example byte -1 gives value
     * 255, indices 15 and 15, so "FF", and 0x3A gives "3A".
     */
    public static String toHex(byte[] bytes) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 turns the signed byte into 0 to 255 so the shift and index stay in
            // range.
            int value = bytes[i] & 255;
            int index = i * 2;
            chars[index] = hexDigits[value >>> 4];
            chars[index + 1] = hexDigits[value & 15];
        }
        return new String(chars);
    }

    /**
     * Hashes the first signing certificate with the named MessageDigest algorithm and returns
     * uppercase hex, for example 64 characters for SHA-256's 32 bytes.
     */
    public static String getSignatureHash(Context context, String algorithm) {
        String hash = "";
        synchronized (DeviceInfo.class) {
            if (signatures == null) {
                setFlag(2, true);
            }
            if (isFlagEnabled(2) && CollectorHelper.isEnabled()) {
                loadSignatures(context);
                setFlag(2, false);
            }
            Signature[] current = signatures;
            if (current != null && current.length > 0) {
                try {
                    // An unknown algorithm name throws and is swallowed, so the result is empty.
                    MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                    messageDigest.update(signatures[0].toByteArray());
                    hash = toHex(messageDigest.digest());
                } catch (Throwable unused) {
                }
            }
        }
        return TextUtils2.defaultIfEmpty(hash, "");
    }

    /**
     * Looks a key up through cacheResult and caches the answer; the lookup runs only when
     * Dispatcher.getTypeFor(key) is 1.
     */
    public static String getProperty(String key, String defaultValue) {
        String value;
        synchronized (DeviceInfo.class) {
            // An empty entry for this key turns on flag 3, which all keys share.
            if (TextUtils2.isEmpty(propertyCache.get(key))) {
                setFlag(3, true);
            }
            // If the key's type is not 1 the flag stays on, so the next call for any key may look
            // up again.
            if (isFlagEnabled(3) && CollectorHelper.isEnabled() && Dispatcher.getTypeFor(key) == 1) {
                cacheResult(key, defaultValue);
                setFlag(3, false);
            }
            // A failed lookup stores nothing, so the caller's defaultValue is passed to
            // defaultIfEmpty on return.
            value = propertyCache.get(key);
        }
        return TextUtils2.defaultIfEmpty(value, defaultValue);
    }

    /**
     * Only queues the flag reset; values reload lazily when the getters are next called.
     */
    public static void refreshAsync() {
        StringDecoder.decode("");
        StringDecoder.decode("");
        try {
            // A task dropped by the executor's DiscardPolicy leaves the flags as they were, with
            // nothing thrown.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (DeviceInfo.class) {
                        DeviceInfo.resetFlags();
                    }
                }
            });
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    // Looks the value up through a reflectively loaded static (String, String) method.
    public static void cacheResult(String key, String value) {
        // Logs CollectorHelper.suppressed together with the key before the lookup.
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + CollectorHelper.suppressed + StringDecoder.decode("") + key);
        try {
            Class<?> cls = Class.forName(StringDecoder.decode(""));
            // The method is invoked as static, so the Class object passed as receiver is ignored;
            // both arguments are passed through.
            String result = (String) cls.getMethod(StringDecoder.decode(""), String.class, String.class).invoke(cls, key, value);
            // The result is stored even if it is null; any reflection failure leaves the cache
            // unchanged.
            propertyCache.put(key, result);
        } catch (Throwable unused) {
        }
    }

    /**
     * packageName is used only when a reload runs; otherwise the value cached for an earlier
     * package is returned.
     */
    public static String getMetaValue(Context context, String packageName) {
        synchronized (DeviceInfo.class) {
            if (TextUtils2.isEmpty(metaValue)) {
                setFlag(6, true);
            }
            if (isFlagEnabled(6) && CollectorHelper.isEnabled()) {
                loadMetaValue(context, packageName);
                setFlag(6, false);
            }
        }
        return TextUtils2.defaultIfEmpty(metaValue, "");
    }

    /**
     * Returns the ABI cached under flag 7, loading it through loadAbi.
     */
    public static String getAbi(Context context) {
        synchronized (DeviceInfo.class) {
            if (TextUtils2.isEmpty(abi)) {
                setFlag(7, true);
            }
            if (isFlagEnabled(7) && CollectorHelper.isEnabled()) {
                loadAbi(context);
                setFlag(7, false);
            }
        }
        return TextUtils2.defaultIfEmpty(abi, "");
    }

    /** The device info of the running app as one line, from the getters above. */
    public static String getInfoString() {
        // The context comes from ActivityThread.currentApplication(), so the caller needs no
        // Context.
        Context context = ActivityThread.currentApplication();
        // Each getter takes the lock on its own, so the joined values are not one atomic snapshot;
        // the last element is the package-name list's toString, and commas inside values are not
        // escaped.
        return TextUtils.join(",", new Object[]{getUid(context), getVersionName(context), getAbi(context),
                getSignatureHash(context, "SHA-256"), getBssid(context), getSsid(context),
                getMetaValue(context, context.getPackageName()), getPackageNames(context)});
    }

    /** A device id derived from the device info. */
    public static String getDeviceIdValue() {
        // nameUUIDFromBytes gives a version 3 (MD5-based) UUID, so the same info string always
        // gives the same id, and any changed part, such as a new SSID or an installed app, gives a
        // different id.
        return UUID.nameUUIDFromBytes(getInfoString().getBytes()).toString();
    }
}
