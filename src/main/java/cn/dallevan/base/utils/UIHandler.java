/*
 * Posts work to the main looper, making a new Handler on it for each call.
 */
package cn.dallevan.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class UIHandler {
    /**
     * From the main thread too, the work runs later, not inline.
     */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
