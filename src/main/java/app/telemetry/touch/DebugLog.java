/*
 * Forwards messages to android.util.Log at debug, info or error priority. Both error and logError
 * log at error priority.
 */
package app.telemetry.touch;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class DebugLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
