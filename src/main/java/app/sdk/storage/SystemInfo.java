package app.sdk.storage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Processes, packages and system properties of the device.
 */
public class SystemInfo {

    /** Names of the running processes. */
    public static List<String> getProcessList(Context context) {
        List<String> list = Collections.synchronizedList(new ArrayList<String>());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                list.add(info.processName);
            }
        }
        return list;
    }

    /** Names of the installed packages. */
    public static List<String> getPackageList(Context context, int flags) {
        List<String> list = Collections.synchronizedList(new ArrayList<String>());
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(flags)) {
            list.add(info.packageName);
        }
        return list;
    }

    /** Value of a system property, or def when unset. */
    public static String decodeValue(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
