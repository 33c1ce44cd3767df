/*
 * Logs a pop ad's lifecycle and records each onShowAd as one exposure of TriggerType.POP and its
 * ad type in AdFrequencyModel, whose counts AdConfigChecker compares against the frequency limit.
 * The two play callbacks do nothing.
 */
package cn.ralvidor.ejoya.trigger.pop;

import cn.ralvidor.ejoya.properties.NGAdController;
import cn.ralvidor.ejoya.properties.NGAdListener;
import cn.ralvidor.ejoya.trigger.TriggerType;
import cn.ralvidor.ejoya.trigger.data.AdFrequencyModel;
import cn.ejoygame.library.stat.log.NGLog;

/**
 * Listener of a pop ad's request: each show counts as one exposure of its ad type.
 */
public class PopAdListener implements NGAdListener {
    private static final NGLog LOGGER = NGLog.createNGLog(PopAdListener.class.getName());

    private final int mAdType;

    public PopAdListener(int adType) {
        mAdType = adType;
    }

    @Override
    public <T extends NGAdController> void onReadyAd(T controller) {
        LOGGER.i("pop ad " + mAdType + " ready");
    }

    @Override
    public void onShowAd() {
        // Counting on show rather than on ready means a loaded ad that is never shown does not use
        // up the limit.
        AdFrequencyModel.getInstance().addExposedCount(TriggerType.POP, mAdType);
        LOGGER.i("pop ad " + mAdType + " shown");
    }

    @Override
    public void onPlaySuccessAd() {
    }

    @Override
    public void onPlayCompleteAd(boolean skipped) {
    }

    @Override
    public void onCloseAd() {
        LOGGER.i("pop ad " + mAdType + " closed");
    }

    @Override
    public void onErrorAd(int errorCode, String errorMsg) {
        LOGGER.w("pop ad " + mAdType + " error " + errorCode + ": " + errorMsg);
    }
}
