// Stand-in for AppGallery Connect's AccessNetworkManager.
package com.huawei.agconnect.common.network;

public class AccessNetworkManager {
    private static final AccessNetworkManager INSTANCE = new AccessNetworkManager();
    private boolean access;

    public static AccessNetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only records the flag; no network use follows.
     */
    public void setAccessNetwork(boolean access) {
        this.access = access;
    }
}
