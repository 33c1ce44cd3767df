/*
 * Ad plugin that serves only video ads through the HiAd SDK. onCreate declares video support and
 * registers a stack-prefix interception filter with the shield manager. It must run before
 * generateAd, which uses that filter without a null check. Each video request first passes through
 * afterInit, which initializes HiAd once and records this in mHasInit, then hands the request to a
 * new HuaweiVideo. Init failures are reported both as an AdLoadFail stat event and through the
 * request listener.
 */
package cn.ralvidor.ejoya.plugin.huawei;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.ralvidor.ejoya.adapter.NGAPlatform;
import cn.ralvidor.ejoya.base.Callback;
import cn.ralvidor.ejoya.plugin.AbstractAdPlugin;
import cn.ralvidor.ejoya.plugin.PluginManager;
import cn.ralvidor.ejoya.plugin.adevent.AdEvent;
import cn.ralvidor.ejoya.plugin.adevent.AdEventType;
import cn.ralvidor.ejoya.plugin.huawei.video.HuaweiVideo;
import cn.ralvidor.ejoya.plugin.stat.AdStat;
import cn.ralvidor.ejoya.properties.NGAProperties;
import cn.ralvidor.ejoya.properties.NGAVideoProperties;
import cn.ralvidor.ejoya.router.NGAPropertiesExtra;
import cn.ralvidor.ejoya.shield.biz.InterceptConfig;
import cn.ralvidor.ejoya.shield.biz.ThirdPartySdkInterceptFilter;
import cn.ralvidor.ejoya.shield.core.TacticalShieldManager;
import cn.ejoygame.library.stat.log.NGLog;

import com.huawei.openalliance.ad.inter.HiAd;

public class HuaweiAdPlugin extends AbstractAdPlugin {
    private static final NGLog LOGGER = NGLog.createNGLog(HuaweiAdPlugin.class.getName());

    private boolean mHasInit = false;
    private ThirdPartySdkInterceptFilter mInterceptFilter;

    @Override
    public void onCreate(Application application) {
        // Video is declared only above API 18, so on older devices this plugin adds no supported
        // ad type.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            addSupportAdType(NGAPropertiesExtra.AdType.VIDEO);
        }
        // The null check keeps a repeated onCreate from registering a second filter.
        if (mInterceptFilter == null) {
            InterceptConfig interceptConfig = new InterceptConfig();
            interceptConfig.platformId = NGAPlatform.AD_HUAWEI.id();
            interceptConfig.priority = 0;
            interceptConfig.invokeStackPrefix.add("com.huawei");
            mInterceptFilter = new ThirdPartySdkInterceptFilter(NGAPlatform.AD_HUAWEI.id(), interceptConfig);
            TacticalShieldManager.instance().addFilter(mInterceptFilter);
        }
    }

    @Override
    public void generateAd(NGAProperties properties, NGAPropertiesExtra.AdType adType) throws Exception {
        mInterceptFilter.setProperties(properties);
        switch (adType) {
            case VIDEO:
                generateAd((NGAVideoProperties)properties);
                break;
            default:
                // Any type other than VIDEO throws to the caller instead of notifying the
                // listener.
                throw new RuntimeException(String.format("%s: LmJoy doesn't support adType:%s", "Load Ad Failed", adType.name()));
        }
    }

    /**
     * Completes synchronously through the callback. A missing media id fails with 8117 before any
     * SDK call. An SDK exception fails with 8301, using the class name when the message is empty,
     * and leaves mHasInit false, so the next request retries. Once init succeeds, later calls
     * succeed immediately.
     */
    private void afterInit(NGAVideoProperties properties, final Callback<Boolean> callback) {
        if (!mHasInit) {
            if (TextUtils.isEmpty(NGAPropertiesExtra.extract(properties).getMediaId())) {
                callback.onFailure(8117, "app key id is missing");
                return;
            }
            try {
                Activity activity = properties.getActivity();
                boolean isDebug = PluginManager.getInstance().isDebugMode();
                // Debug mode logs at DEBUG level, otherwise at INFO.
                HiAd.getInstance(activity).initLog(true, isDebug ? Log.DEBUG : Log.INFO);
                HiAd.getInstance(activity).enableUserInfo(true);
                // The flag is set only after both SDK calls return without throwing.
                mHasInit = true;
                callback.onSuccess(true);
            } catch (Throwable e) {
                String message = e.getMessage();
                callback.onFailure(8301, (TextUtils.isEmpty(message)) ? e.getClass().getName() : message);
            }
        } else {
            callback.onSuccess(true);
        }
    }

    /**
     * Each successful request builds a fresh HuaweiVideo. On failure the error code and message go
     * unchanged to both the stat event and onErrorAd.
     */
    private void generateAd(final NGAVideoProperties properties) {
        afterInit(properties, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                new HuaweiVideo().generate(properties);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                AdEvent adEvent = new AdEvent(AdEventType.AdLoadFail, errorCode, errorMsg);
                AdStat.get().statEvent(properties, adEvent);
                properties.getListener().onErrorAd(errorCode, errorMsg);
            }

        });
    }

    public static int getId() {
        return NGAPlatform.AD_HUAWEI.id();
    }
}
