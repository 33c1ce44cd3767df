/*
 * Decides whether the app runs on an emulator. Once Lua reports a verdict through
 * setSimulatorFlagByLua, that verdict takes precedence. Otherwise isSimulator checks build values,
 * then the ro.kernel.qemu property, then emulator device files, and returns at the first match.
 */
package com.torbenix.ejoysdk.utils;

import android.os.Build;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Emulator detection. Lua's native check reports its verdict with SET_SIMULATOR_FLAG; until it
 * has, the device's build values, qemu property and emulator files decide.
 */
public class SimulatorUtil {
    /**
     * Null until Lua reports; after that, Lua's answer is used for the rest of the process.
     */
    private static Boolean luaFlag;

    public static void setSimulatorFlagByLua(JSONObject j) {
        // Only a message containing is_simulator changes the flag; a non-boolean value reads as
        // false.
        if (j.has("is_simulator")) {
            luaFlag = j.optBoolean("is_simulator");
        }
    }

    public static boolean isSimulatorByCNative() {
        return luaFlag != null ? luaFlag : isSimulator();
    }

    public static boolean isSimulator() {
        // Build fields are lowercased and null ones become "", so the checks below are
        // case-insensitive and never see null.
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase();
        String model = Build.MODEL == null ? "" : Build.MODEL.toLowerCase();
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase();
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT.toLowerCase();
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator") || fingerprint.contains("vbox")
                || model.contains("emulator") || model.contains("android sdk built for") || model.contains("google_sdk")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox")
                || product.startsWith("sdk") || product.contains("vbox") || product.contains("nox")
                || "Genymotion".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        // Only "1" counts; an unreadable property comes back as "" and falls through.
        if ("1".equals(systemProperty("ro.kernel.qemu"))) {
            return true;
        }
        // Checked last because each path needs a file-system lookup.
        for (String path : new String[]{"/dev/qemu_pipe", "/dev/socket/qemud", "/system/bin/qemu-props"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** android.os.SystemProperties.get, a hidden API, by reflection; "" when unreadable. */
    public static String systemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return String.valueOf(get.invoke(null, key));
        } catch (Exception e) {
            return "";
        }
    }
}
