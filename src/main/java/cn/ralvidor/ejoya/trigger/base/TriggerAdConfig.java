package cn.ralvidor.ejoya.trigger.base;

/**
 * Config of a triggered ad: which ad, and how often it may be exposed.
 */
public class TriggerAdConfig {
    public AdConfig adConfig = new AdConfig();
    public FrequencyConfig frequencyConfig = new FrequencyConfig();

    public static class AdConfig {
        public String posId;
        /** An {@code NGAPropertiesExtra.AdType} value. */
        public int adType;
    }

    public static class FrequencyConfig {
        /** Exposures allowed. */
        public int limit;
    }
}
