// Stand-in for HMS JOS's AppUpdateClient: reports the upgrade the caller set (none by default) and records the dialog shown.
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    public static ApkUpgradeInfo upgrade;
    public static ApkUpgradeInfo shown;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        Intent intent = new Intent().putExtra("status", upgrade != null ? 1 : 0);
        if (upgrade != null) intent.putExtra("updatesdk_update_info", upgrade);
        callBack.onUpdateInfo(intent);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        shown = info;
    }
}
