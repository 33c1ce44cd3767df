/*
 * Keeps in-memory exposure counts keyed by the trigger's enum name and the ad type joined by an
 * underscore. For example, TriggerType.POP with ad type 3 is counted under "POP_3".
 */
package cn.ralvidor.ejoya.trigger.data;

import cn.ralvidor.ejoya.trigger.TriggerType;
import cn.ralvidor.ejoya.trigger.base.TriggerAdConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the exposures of triggered ads per trigger and ad type.
 */
public class AdFrequencyModel {
    private static final AdFrequencyModel INSTANCE = new AdFrequencyModel();

    private final Map<String, Integer> mExposedCounts = new ConcurrentHashMap<>();

    public static AdFrequencyModel getInstance() {
        return INSTANCE;
    }

    public void addExposedCount(TriggerType triggerType, int adType) {
        // merge adds 1 atomically and starts a key that is not yet counted at 1.
        mExposedCounts.merge(triggerType + "_" + adType, 1, Integer::sum);
    }

    public boolean isExposedCountLessThanLimit(TriggerType triggerType, int adType, TriggerAdConfig.FrequencyConfig frequencyConfig) {
        // A key never counted reads as 0, so the first exposure is allowed whenever the limit is
        // positive.
        return mExposedCounts.getOrDefault(triggerType + "_" + adType, 0) < frequencyConfig.limit;
    }
}
