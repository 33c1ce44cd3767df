package com.torbenix.ejoysdk.utils;

import android.util.Log;

import com.torbenix.ejoysdk.ejoylog.EjoyLog;

/**
 * Log output of the SDK, under one tag unless a caller gives its own; also kept in EjoyLog's file.
 */
public class LogUtil {
    private static final String TAG = "ejoysdk";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        EjoyLog.write("D", tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        EjoyLog.write("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        EjoyLog.write("E", tag, msg);
    }
}
