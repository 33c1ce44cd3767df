// Stand-in for HMS Analytics' HiAnalytics.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {
    private static final HiAnalyticsInstance INSTANCE = new HiAnalyticsInstance();
    /** Set by a test: getInstance throws it, as a failed analytics setup does. */
    public static RuntimeException initError;

    public static HiAnalyticsInstance getInstance(Context context) {
        if (initError != null) throw initError;
        return INSTANCE;
    }
}
