package app.common;

import android.util.Log;

/**
 * Formatted logging at a given android.util.Log priority.
 */
public class Logger {
    public static final String TAG = Logger.class.getSimpleName();

    public static void log(int priority, String tag, String format, Object... args) {
        Log.println(priority, tag, String.format(format, args));
    }
}
