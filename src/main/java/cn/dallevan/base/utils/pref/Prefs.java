/*
 * Reads and writes strings in one private preferences file, dallevan_prefs, through the context
 * BaseSdk holds.
 */
package cn.dallevan.base.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dallevan.base.BaseSdk;

/**
 * The SDK's own shared preferences.
 */
public class Prefs {
    private static SharedPreferences prefs() {
        return BaseSdk.getContext().getSharedPreferences("dallevan_prefs", Context.MODE_PRIVATE);
    }

    public static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void put(String key, String value) {
        // apply() writes to disk in the background, and the new value can be read back at once.
        prefs().edit().putString(key, value).apply();
    }
}
