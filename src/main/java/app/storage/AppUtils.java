package app.storage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reflection and package helpers.
 */
public class AppUtils {

    /** Value of a public field of obj. */
    public static Object getFieldValue(Object obj, String name) throws Exception {
        return obj.getClass().getField(name).get(obj);
    }

    public static boolean isSystemPackage(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        return (pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
