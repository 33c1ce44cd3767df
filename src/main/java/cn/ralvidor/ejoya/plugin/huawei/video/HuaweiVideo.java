/*
 * Loads a rewarded video ad for a slot id taken from the incoming properties and reports every
 * outcome through EventHelper. generate starts the load with this object as the load listener. A
 * confirmed load hands the caller's listener a controller whose showAd displays the ad. Failures
 * while creating, loading or showing are reported with error code 8902. A static map of weak
 * references lets an instance be looked up by integer id, and release drops this instance's entry
 * when a load fails.
 */
package cn.ralvidor.ejoya.plugin.huawei.video;

import android.app.Activity;

import cn.ralvidor.ejoya.plugin.IAdCreator;
import cn.ralvidor.ejoya.plugin.stat.EventHelper;
import cn.ralvidor.ejoya.properties.NGAVideoController;
import cn.ralvidor.ejoya.properties.NGAVideoProperties;
import cn.ralvidor.ejoya.router.NGAPropertiesExtra;
import cn.ejoygame.library.stat.log.NGLog;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 华为广告插件-激励视频广告
 */

public class HuaweiVideo extends RewardAdLoadListener
        implements IAdCreator<NGAVideoProperties> {

    private static final NGLog LOGGER = NGLog.createNGLog(HuaweiVideo.class.getName());

    private RewardAd mRewardAd;

    private String mRewardAdId;
    private NGAVideoProperties mProperties;
    /**
     * Pool key used by release, fixed at construction from this object's hashCode.
     */
    private int videoId = hashCode();

    /**
     * Values are weak references, so an entry does not keep an instance from being garbage
     * collected. A cleared reference leaves its key in the map until release removes it.
     */
    private static final Map<Integer, WeakReference<HuaweiVideo>> HW_VIDEO_POOL =
            new HashMap<Integer, WeakReference<HuaweiVideo>>();

    public static void put(int id, HuaweiVideo videoAd) {
        HW_VIDEO_POOL.put(id, new WeakReference<HuaweiVideo>(videoAd));
    }

    /**
     * Returns null both when no entry exists for the id and when the referenced instance has
     * already been collected.
     */
    public static HuaweiVideo get(int id) {
        if (HW_VIDEO_POOL.get(id) != null && HW_VIDEO_POOL.get(id).get() != null) {
            return HW_VIDEO_POOL.get(id).get();
        }
        return null;
    }

    void release() {
        HW_VIDEO_POOL.remove(videoId);
    }


    @Override
    public void generate(NGAVideoProperties ngaVideoProperties) {
        this.mProperties = ngaVideoProperties;
        mRewardAdId = NGAPropertiesExtra.extract(ngaVideoProperties).getSlotId();
        Activity activity = ngaVideoProperties.getActivity();
        // An exception while creating or loading is reported as a load failure (8902).
        try {
            mRewardAd = new RewardAd(activity, mRewardAdId);
            // 加载激励广告
            mRewardAd.loadAd(new AdParam.Builder().build(), this);
        } catch (Exception e) {
            e.printStackTrace();
            release();
            EventHelper.onError(mProperties, 8902, e.toString());
        }
    }

    /**
     * 激励广告加载成功回调
     */
    @Override
    public void onRewardedLoaded() {
        super.onRewardedLoaded();
        // Only an ad that reports itself loaded is offered to the caller. Otherwise the failure
        // path runs with code 3, so the caller gets an error reading ErrorCode: 3.
        if (mRewardAd.isLoaded()) {
            LOGGER.i("hw reward ad loaded");
            // Each successful load gets a fresh random impression id before the ready callback
            // fires.
            NGAPropertiesExtra.extract(mProperties).setImpId(UUID.randomUUID().toString());
            mProperties.getListener().onReadyAd(new NGAVideoController() {
                @Override
                public void destroyAd() {
                    LOGGER.w("reward ad isn't support this api");
                }

                @Override
                public void showAd(JSONObject jsonObject) {
                    // The JSON argument is ignored; showing always uses the RewardAd created in
                    // generate.
                    showRewardAd(mRewardAd);
                }

                @Override
                public void closeAd() {
                    LOGGER.w("reward ad isn't support this api");
                }

                @Override
                public boolean hasCacheAd() {
                    // Always reports a cached ad, since this controller is only created after the
                    // load has been confirmed.
                    return true;
                }
            });
        } else {
            LOGGER.i("hw reward ad fail load");
            onRewardAdFailedToLoad(3);
        }
    }

    private void showRewardAd(RewardAd rewardAd) {
        LOGGER.i("show hw reward ad");
        if (mProperties == null) {
            return;
        }
        // 展示激励广告
        rewardAd.show(mProperties.getActivity(), new RewardAdStatusListener() {
            @Override
            public void onRewardAdClosed() {
                super.onRewardAdClosed();
                // 广告被关闭的回调
                EventHelper.onAdClosed(mProperties);
            }

            @Override
            public void onRewardAdFailedToShow(int errorCode) {
                super.onRewardAdFailedToShow(errorCode);
                // 广告展示失败的回调
                EventHelper.onError(mProperties, 8902, errorCode + "");
            }

            @Override
            public void onRewardAdOpened() {
                super.onRewardAdOpened();
                // 广告被打开的回调
                EventHelper.onShow(mProperties);
                // Opening is reported twice, first as a show and then as a successful play start.
                EventHelper.onAdPlaySuccess(mProperties);
            }

            @Override
            public void onRewarded(Reward reward) {
                super.onRewarded(reward);
                // Earning the reward is reported as play completion, with false as the second
                // argument.
                EventHelper.onAdPlayComplete(mProperties, false);
            }
        });
    }

    @Override
    public void onRewardAdFailedToLoad(int errorCode) {
        super.onRewardAdFailedToLoad(errorCode);
        // The pool entry is removed before the error is reported, so listeners reacting to the
        // error no longer find this instance by its id.
        release();
        EventHelper.onError(mProperties, 8902, "ErrorCode: " + errorCode);
    }
}
