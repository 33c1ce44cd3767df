/*
 * Drives a timer-triggered pop-up splash ad, using the same tick flow as the pop interstitial. A
 * ready controller in AdPool for the position is shown first; otherwise a welcome ad is loaded and
 * shown once it is ready. start has to run before ticks arrive, because it creates the checker
 * chain and saves the config that canStop and onTimeTick dereference. The checks combine the
 * config, the default ad status and the download-install state.
 */
package cn.ralvidor.ejoya.trigger.pop;

import android.app.Activity;

import cn.ralvidor.ejoya.NGASDKFactory;
import cn.ralvidor.ejoya.properties.NGAWelcomeProperties;
import cn.ralvidor.ejoya.properties.NGAdController;
import cn.ralvidor.ejoya.router.SdkManager;
import cn.ralvidor.ejoya.trigger.TimeTrigger;
import cn.ralvidor.ejoya.trigger.TriggerType;
import cn.ralvidor.ejoya.trigger.base.ActivityDetector;
import cn.ralvidor.ejoya.trigger.base.IAdController;
import cn.ralvidor.ejoya.trigger.base.TriggerAdConfig;
import cn.ralvidor.ejoya.trigger.base.TriggerAdListenerAdapter;
import cn.ralvidor.ejoya.trigger.check.AdCheck;
import cn.ralvidor.ejoya.trigger.check.AdConfigChecker;
import cn.ralvidor.ejoya.trigger.check.AdStatusChecker;
import cn.ralvidor.ejoya.trigger.check.DownloadInstallChecker;
import cn.ralvidor.ejoya.trigger.data.AdFrequencyModel;
import cn.ralvidor.ejoya.trigger.data.AdPool;
import cn.ejoygame.library.thread.TaskExecutor;

public class PopSplashAd implements IAdController, TimeTrigger.Observer {
    
    private AdCheck mAdChecker;
    private TriggerAdConfig mAdConfig;
    private TriggerAdListenerAdapter mAdListenerAdapter;
    
    @Override
    public void start(TriggerAdConfig adConfig) {
        // Only the first start builds checkers; configs passed to later calls are ignored.
        if (mAdChecker == null) {
            mAdChecker = new AdCheck();
            mAdChecker.addChecker(new AdConfigChecker(TriggerType.POP, adConfig));
            mAdChecker.addChecker(new AdStatusChecker());
            mAdChecker.addChecker(new DownloadInstallChecker());
            mAdConfig = adConfig;
        }
    }
    
    @Override
    public boolean canStop() {
        // Reports true when the POP exposure count for this ad type is no longer below its
        // frequency limit.
        return !AdFrequencyModel.getInstance().isExposedCountLessThanLimit(TriggerType.POP, mAdConfig.adConfig.adType, mAdConfig.frequencyConfig);
    }
    
    @Override
    public void onTimeTick(long milli) {
        tryToShowAd(mAdConfig);
    }
    
    private void tryToShowAd(TriggerAdConfig triggerAdConfig) {
        // canShow gates both branches, while canLoad matters only when the pool has nothing ready
        // for the position.
        if (mAdChecker.canShow() && AdPool.getInstance().isReady(triggerAdConfig.adConfig.posId)) {
            AdPool.getInstance().showAd(triggerAdConfig.adConfig.posId);
        } else if (mAdChecker.canLoad() && mAdChecker.canShow()) {
            tryToRequestAd(triggerAdConfig);
        }
    }
    
    private void tryToRequestAd(TriggerAdConfig triggerAdConfig) {
        String appId = SdkManager.getInstance().getAppId();
        String posId = triggerAdConfig.adConfig.posId;

        // The activity is read at request time, so a splash requested while another screen is on
        // top is bound to that screen.
        Activity activity = ActivityDetector.getInstance().getTopActivity();
        NGAWelcomeProperties properties = new NGAWelcomeProperties(activity, appId, posId, null);
        mAdListenerAdapter = new TriggerAdListenerAdapter(
                new PopAdListener(triggerAdConfig.adConfig.adType) {
                    @Override
                    public <T extends NGAdController> void onReadyAd(final T controller) {
                        super.onReadyAd(controller);
                        TaskExecutor.runTaskOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The ready controller is shown right away on the UI thread with a
                                // null argument.
                                controller.showAd(null);
                            }
                        });
                    }
                }
        );
        // Each request replaces the stored adapter.
        properties.setListener(mAdListenerAdapter);
        NGASDKFactory.getNGASDK().loadAd(properties);
    }
}
