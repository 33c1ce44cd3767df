/*
 * Drives a timer-triggered pop-up banner. On every tick it either shows a ready controller from
 * AdPool or loads a new banner into a floating PopAdContainer. start must run first, because it
 * builds the checker chain and stores the config that canStop and onTimeTick read. Loading goes
 * through the SDK with a listener that works on the UI thread. When the ad is ready, the listener
 * shows the banner and keeps only the newest view in the container; when the ad closes, it hides
 * the container. The status checker here blocks only while a welcome or video ad is showing.
 */
package cn.ralvidor.ejoya.trigger.pop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvidor.ejoya.NGASDKFactory;
import cn.ralvidor.ejoya.properties.NGABannerProperties;
import cn.ralvidor.ejoya.properties.NGAdController;
import cn.ralvidor.ejoya.router.NGAPropertiesExtra;
import cn.ralvidor.ejoya.router.SdkManager;
import cn.ralvidor.ejoya.router.dsp.AdTypeMonitor;
import cn.ralvidor.ejoya.trigger.TimeTrigger;
import cn.ralvidor.ejoya.trigger.TriggerType;
import cn.ralvidor.ejoya.trigger.base.ActivityDetector;
import cn.ralvidor.ejoya.trigger.base.IAdController;
import cn.ralvidor.ejoya.trigger.base.TriggerAdListenerAdapter;
import cn.ralvidor.ejoya.trigger.check.AdCheck;
import cn.ralvidor.ejoya.trigger.check.AdConfigChecker;
import cn.ralvidor.ejoya.trigger.check.AdStatusChecker;
import cn.ralvidor.ejoya.trigger.check.DownloadInstallChecker;
import cn.ralvidor.ejoya.trigger.data.AdFrequencyModel;
import cn.ralvidor.ejoya.trigger.data.AdPool;
import cn.ejoygame.library.stat.log.NGLog;
import cn.ejoygame.library.thread.TaskExecutor;

public class PopBannerAd implements IAdController<PopAdConfig>, TimeTrigger.Observer {

    private static final NGLog LOGGER = NGLog.createNGLog(PopBannerAd.class.getName());

    private AdCheck mAdChecker;
    private PopAdConfig mAdConfig;
    private PopAdContainer mPopAdContainer;
    private TriggerAdListenerAdapter mAdListenerAdapter;

    /**
     * Only the first call takes effect; later calls keep the original checkers and config.
     */
    @Override
    public void start(PopAdConfig adConfig) {
        if (mAdChecker == null) {
            mAdChecker = new AdCheck();
            mAdChecker.addChecker(new AdConfigChecker(TriggerType.POP, adConfig));
            mAdChecker.addChecker(new BannerAdStatusChecker());
            mAdChecker.addChecker(new DownloadInstallChecker());
            mAdConfig = adConfig;
        }
    }

    @Override
    public boolean canStop() {
        // Becomes true once the POP exposure count for this ad type has reached its frequency
        // limit.
        return !AdFrequencyModel.getInstance().isExposedCountLessThanLimit(TriggerType.POP, mAdConfig.adConfig.adType, mAdConfig.frequencyConfig);
    }

    @Override
    public void onTimeTick(long milli) {
        tryToShowAd(mAdConfig);
    }

    private void tryToShowAd(PopAdConfig popAdConfig) {
        // The pool takes priority, so a ready controller is shown without loading. Otherwise a new
        // load needs both the load check and the show check to pass.
        if (mAdChecker.canShow() && AdPool.getInstance().isReady(popAdConfig.adConfig.posId)) {
            AdPool.getInstance().showAd(popAdConfig.adConfig.posId);
        } else if (mAdChecker.canLoad() && mAdChecker.canShow()) {
            tryToRequestAd(popAdConfig);
        }
    }

    private void tryToRequestAd(final PopAdConfig popAdConfig) {
        String appId = SdkManager.getInstance().getAppId();
        String posId = popAdConfig.adConfig.posId;
        // The container is built once from the view config and reused across requests.
        if (mPopAdContainer == null) {
            mPopAdContainer = new PopAdContainer(popAdConfig.viewConfig);
        }
        // No request is made while the top activity is one the container reports as its own.
        if (mPopAdContainer.isInnerActivity(ActivityDetector.getInstance().getTopActivity())) {
            return;
        }
        mPopAdContainer.show();
        // If the container could not be shown, there is no view to host the banner, so the load is
        // abandoned.
        if (!mPopAdContainer.isShowing()) {
            return;
        }

        ViewGroup rootView = (ViewGroup) mPopAdContainer.getContentView();

        Activity activity = ActivityDetector.getInstance().getTopActivity();
        NGABannerProperties properties = new NGABannerProperties(activity, appId, posId, rootView);
        // Kept in a field and replaced on each request.
        mAdListenerAdapter = new TriggerAdListenerAdapter(
                new PopAdListener(popAdConfig.adConfig.adType) {
                    @Override
                    public <T extends NGAdController> void onReadyAd(final T controller) {
                        super.onReadyAd(controller);
                        TaskExecutor.runTaskOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    controller.showAd(null);
                                    // 只保留最新加入的广告视图
                                    if (mPopAdContainer.getContentView() != null) {
                                        ViewGroup container = (ViewGroup) mPopAdContainer.getContentView();
                                        int childCount = container.getChildCount();
                                        // Removes every child except the last one, walking down
                                        // from the second-to-last index so removals do not shift
                                        // the indices still to visit. With 3 children, indices 1
                                        // and 0 are removed and the child at 2 stays.
                                        if (childCount > 1) {
                                            for (int i = childCount - 2; i >= 0; i--) {
                                                View child = container.getChildAt(i);
                                                if (child != null && child.getParent() instanceof ViewGroup) {
                                                    ((ViewGroup) child.getParent()).removeView(child);
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    // Any failure while showing or pruning is logged instead of
                                    // being thrown out of the UI-thread task.
                                    LOGGER.e(e);
                                }

                            }
                        });
                    }

                    @Override
                    public void onCloseAd() {
                        super.onCloseAd();
                        TaskExecutor.runTaskOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Besides hiding the container, the content view is set to GONE so
                                // the empty banner area takes no space.
                                mPopAdContainer.hide();
                                if (mPopAdContainer.getContentView() != null) {
                                    View container = mPopAdContainer.getContentView();
                                    container.setVisibility(View.GONE);
                                    container.invalidate();
                                }
                            }
                        });
                    }
                }
        );
        properties.setListener(mAdListenerAdapter);
        NGASDKFactory.getNGASDK().loadAd(properties);
    }

    /**
     * Treats an ad as showing only when the welcome or video type has status 1; the status of
     * every other type is ignored.
     */
    private static class BannerAdStatusChecker extends AdStatusChecker {
        @Override
        protected boolean isAdShowing() {
            for (NGAPropertiesExtra.AdType adType : NGAPropertiesExtra.AdType.values()) {
                int adStatus = AdTypeMonitor.getInstance().getAdTypeStatus(adType);
                if (adStatus == 1 &&
                        (NGAPropertiesExtra.AdType.WELCOME.value() == adType.value()
                        || NGAPropertiesExtra.AdType.VIDEO.value() == adType.value())) {
                    LOGGER.i("triggerAd: " + adType.name() + " isShowing");
                    return true;
                }
            }
            return false;
        }
    }
}
