// Stand-in for Huawei Ads' HiAd (the ads kit's setup): one instance per application context.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAd {
    private static HiAd sInstance;

    private final Context mContext;

    private HiAd(Context context) {
        mContext = context;
    }

    public static synchronized HiAd getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new HiAd(appContext);
        }
        return sInstance;
    }

    /** No ads kit here: nothing to log. */
    public void initLog(boolean enable, int level) {
    }

    /** No ads kit here: no user info to send. */
    public void enableUserInfo(boolean enable) {
    }
}
