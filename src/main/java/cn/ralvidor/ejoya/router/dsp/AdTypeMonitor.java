/*
 * A process-wide map from ad type to show status. EventHelper writes it on show and close, and it
 * is a ConcurrentHashMap, so any thread can read it.
 */
package cn.ralvidor.ejoya.router.dsp;

import cn.ralvidor.ejoya.router.NGAPropertiesExtra;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Status of each ad type: 1 while an ad of that type shows, else 0.
 */
public class AdTypeMonitor {
    private static final AdTypeMonitor INSTANCE = new AdTypeMonitor();

    private final Map<NGAPropertiesExtra.AdType, Integer> mStatus = new ConcurrentHashMap<>();

    public static AdTypeMonitor getInstance() {
        return INSTANCE;
    }

    public int getAdTypeStatus(NGAPropertiesExtra.AdType adType) {
        // A type that has never been shown reads 0.
        return mStatus.getOrDefault(adType, 0);
    }

    public void setAdTypeStatus(NGAPropertiesExtra.AdType adType, int status) {
        mStatus.put(adType, status);
    }
}
