// Stand-in for HMS's ResourceLoaderUtil.
package com.huawei.hms.utils;

import android.content.Context;

public class ResourceLoaderUtil {
    /**
     * Only stored; HMS uses it to find resources.
     */
    private static Context context;

    public static void setmContext(Context c) {
        context = c;
    }
}
