package app.net2;

import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Picks how packages and values are looked up on this device.
 */
public class Dispatcher {

    /** Flags for package queries. */
    public static int getPackageFlags() {
        return PackageManager.GET_META_DATA;
    }

    /** 1: launcher activities (Android 11+ limits the installed list), 0: installed applications. */
    public static int getType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 1 : 0;
    }

    /** 1 for a system property name (dotted), 0 otherwise. */
    public static int getTypeFor(String key) {
        return key.indexOf('.') > 0 ? 1 : 0;
    }
}
