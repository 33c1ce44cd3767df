// Stand-in for Huawei Ads' RewardAd: loads for the slot it was given (none: fails) and, shown once
// loaded, reports opened, rewarded and closed; a second show fails, as does one before loading.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.ads.AdParam;

public class RewardAd {
    /** Load error: no slot id. */
    public static final int ERROR_INVALID_REQUEST = 1;
    /** Show error: nothing loaded. */
    public static final int ERROR_NOT_LOADED = 2;

    private final String mAdId;
    private boolean mLoaded;

    public RewardAd(Context context, String adId) {
        mAdId = adId;
    }

    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        if (TextUtils.isEmpty(mAdId)) {
            listener.onRewardAdFailedToLoad(ERROR_INVALID_REQUEST);
            return;
        }
        mLoaded = true;
        listener.onRewardedLoaded();
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        if (!mLoaded) {
            listener.onRewardAdFailedToShow(ERROR_NOT_LOADED);
            return;
        }
        mLoaded = false;
        listener.onRewardAdOpened();
        listener.onRewarded(new Reward());
        listener.onRewardAdClosed();
    }
}
