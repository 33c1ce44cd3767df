// Stand-in for HMS Analytics' HiAnalyticsTools.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    public static boolean logEnabled;

    public static void enableLog() {
        logEnabled = true;
    }
}
