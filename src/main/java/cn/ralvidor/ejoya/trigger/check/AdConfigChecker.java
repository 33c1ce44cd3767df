/*
 * Allows loading when the config has a non-empty posId and the count AdFrequencyModel keeps for
 * this trigger and ad type is below frequencyConfig.limit. Showing uses the same test. Example:
 * with limit 3 and two recorded exposures, 2 < 3 allows it; after a third exposure it refuses. A
 * limit of 0 or less always refuses.
 */
package cn.ralvidor.ejoya.trigger.check;

import android.text.TextUtils;

import cn.ralvidor.ejoya.trigger.TriggerType;
import cn.ralvidor.ejoya.trigger.base.TriggerAdConfig;
import cn.ralvidor.ejoya.trigger.data.AdFrequencyModel;

/**
 * Allows the ad while its config names a position and its exposures stay under the limit.
 */
public class AdConfigChecker implements AdCheck.Checker {
    private final TriggerType mTriggerType;
    private final TriggerAdConfig mAdConfig;

    public AdConfigChecker(TriggerType triggerType, TriggerAdConfig adConfig) {
        mTriggerType = triggerType;
        mAdConfig = adConfig;
    }

    @Override
    public boolean canLoad() {
        return !TextUtils.isEmpty(mAdConfig.adConfig.posId)
                && AdFrequencyModel.getInstance().isExposedCountLessThanLimit(mTriggerType,
                        mAdConfig.adConfig.adType, mAdConfig.frequencyConfig);
    }

    @Override
    public boolean canShow() {
        return canLoad();
    }
}
