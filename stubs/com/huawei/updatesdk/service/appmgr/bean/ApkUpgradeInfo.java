// Stand-in for the HMS update SDK's ApkUpgradeInfo.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
