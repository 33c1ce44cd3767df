package cn.ejoygame.library.stat.log;

import android.util.Log;

/**
 * Logger writing to the Android log under the simple name of the class it was created for.
 */
public class NGLog {
    private final String mTag;

    private NGLog(String tag) {
        mTag = tag;
    }

    public static NGLog createNGLog(String name) {
        return new NGLog(name.substring(name.lastIndexOf('.') + 1));
    }

    public void i(String msg) {
        Log.i(mTag, msg);
    }

    public void w(String msg) {
        Log.w(mTag, msg);
    }

    public void e(Throwable e) {
        Log.e(mTag, e.toString(), e);
    }
}
