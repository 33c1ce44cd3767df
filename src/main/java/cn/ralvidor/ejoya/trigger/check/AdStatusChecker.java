/*
 * Never blocks loading. It blocks showing while AdTypeMonitor reports status 1 for any ad type.
 */
package cn.ralvidor.ejoya.trigger.check;

import cn.ralvidor.ejoya.router.NGAPropertiesExtra;
import cn.ralvidor.ejoya.router.dsp.AdTypeMonitor;

/**
 * No ad is shown while another one is showing.
 */
public class AdStatusChecker implements AdCheck.Checker {

    @Override
    public boolean canLoad() {
        return true;
    }

    @Override
    public boolean canShow() {
        return !isAdShowing();
    }

    protected boolean isAdShowing() {
        // Scans every AdType value in declaration order and stops at the first one whose status is
        // 1.
        for (NGAPropertiesExtra.AdType adType : NGAPropertiesExtra.AdType.values()) {
            if (AdTypeMonitor.getInstance().getAdTypeStatus(adType) == 1) {
                return true;
            }
        }
        return false;
    }
}
