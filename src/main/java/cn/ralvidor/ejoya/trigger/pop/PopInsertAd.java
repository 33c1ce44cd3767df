/*
 * Drives a timer-triggered interstitial. Each tick either shows a ready controller from AdPool for
 * the configured position or requests a new interstitial and shows it as soon as it is ready.
 * start must be called before the timer ticks, because it builds the checker chain and stores the
 * config used by canStop and onTimeTick. The checks combine the config, the default ad status
 * checker and the download-install state.
 */
package cn.ralvidor.ejoya.trigger.pop;

import android.app.Activity;

import cn.ralvidor.ejoya.NGASDKFactory;
import cn.ralvidor.ejoya.properties.NGAInsertProperties;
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

public class PopInsertAd implements IAdController, TimeTrigger.Observer {

    private AdCheck mAdChecker;
    private TriggerAdConfig mAdConfig;
    private TriggerAdListenerAdapter mAdListenerAdapter;

    @Override
    public void start(TriggerAdConfig adConfig) {
        // Guarded so that repeated starts keep the first checkers and config.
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
        // True once the exposure count for this ad type under the POP trigger has reached the
        // frequency limit.
        return !AdFrequencyModel.getInstance().isExposedCountLessThanLimit(TriggerType.POP, mAdConfig.adConfig.adType, mAdConfig.frequencyConfig);
    }

    @Override
    public void onTimeTick(long milli) {
        tryToShowAd(mAdConfig);
    }

    private void tryToShowAd(TriggerAdConfig triggerAdConfig) {
        // A pooled controller is preferred; a load is attempted only when loading and showing are
        // both allowed.
        if (mAdChecker.canShow() && AdPool.getInstance().isReady(triggerAdConfig.adConfig.posId)) {
            AdPool.getInstance().showAd(triggerAdConfig.adConfig.posId);
        } else if (mAdChecker.canLoad() && mAdChecker.canShow()) {
            tryToRequestAd(triggerAdConfig);
        }
    }

    private void tryToRequestAd(TriggerAdConfig triggerAdConfig) {
        String appId = SdkManager.getInstance().getAppId();
        String posId = triggerAdConfig.adConfig.posId;

        // The activity on top at request time is the one the ad is built against.
        Activity activity = ActivityDetector.getInstance().getTopActivity();
        NGAInsertProperties properties = new NGAInsertProperties(activity, appId, posId, null);
        mAdListenerAdapter = new TriggerAdListenerAdapter(
                new PopAdListener(triggerAdConfig.adConfig.adType) {
                    @Override
                    public <T extends NGAdController> void onReadyAd(final T controller) {
                        super.onReadyAd(controller);
                        TaskExecutor.runTaskOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shown immediately on the UI thread; unlike the banner, no
                                // exception is caught here.
                                controller.showAd(null);
                            }
                        });
                    }
                }
        );
        // The adapter is kept in a field and replaced by each request.
        properties.setListener(mAdListenerAdapter);
        NGASDKFactory.getNGASDK().loadAd(properties);
    }
}
