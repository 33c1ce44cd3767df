// Stand-in for HMS Analytics' HiAnalyticsInstance: logs the events it is given.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

public class HiAnalyticsInstance {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void onEvent(String name, Bundle params) {
        Log.i("HiAnalytics", name + " user:" + userId + " " + params);
    }
}
