// Stand-in for HMS JOS's JosApps.
package com.huawei.hms.jos;

import android.app.Activity;

/**
 * Both getters ignore the activity; HMS builds each client for it.
 */
public class JosApps {
    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient();
    }
}
