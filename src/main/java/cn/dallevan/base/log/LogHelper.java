package cn.dallevan.base.log;

import android.util.Log;

import cn.dallevan.base.log.channel.ChannelBizStat;

/**
 * Logging of the SDK on android.util.Log, under the tag "dallevan" unless one is given.
 */
public class LogHelper {
    private static final String TAG = "dallevan";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void ex(Throwable t) {
        Log.e(TAG, "exception", t);
    }

    public static void statSucc(ChannelBizStat stat) {
        Log.i(TAG, "stat " + stat + " succ");
    }

    public static void statFail(ChannelBizStat stat) {
        Log.w(TAG, "stat " + stat + " fail");
    }

    /** True when debug logging is switched on for the tag (setprop log.tag.dallevan DEBUG). */
    public static boolean needPrintDebugLog() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
