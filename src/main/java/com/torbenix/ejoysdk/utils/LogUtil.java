package com.torbenix.ejoysdk.utils;

import android.util.Log;

/**
 * Log output of the SDK, under one tag unless a caller gives its own.
 */
public class LogUtil {
    private static final String TAG = "ejoysdk";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
