// Stand-in for Huawei Ads' RewardAdLoadListener: hears whether a reward ad loaded.
package com.huawei.hms.ads.reward;

public class RewardAdLoadListener {

    public void onRewardedLoaded() {
    }

    public void onRewardAdFailedToLoad(int errorCode) {
    }
}
