// Stand-in for HMS Analytics' HiAnalyticsTools.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    public static void enableLog() {
    }
}
