/*
 * The base of every ad request. Activity, app id, position id and ad type are fixed at
 * construction; the listener is set later and can be replaced. The constructor is protected, so
 * each subclass fixes its own type. equals is not overridden, so NGAPropertiesExtra keys its
 * extras by instance.
 */
package cn.ralvidor.ejoya.properties;

import android.app.Activity;

import cn.ralvidor.ejoya.router.NGAPropertiesExtra;

/**
 * 广告请求参数
 */
public class NGAProperties {
    private final Activity mActivity;
    private final String mAppId;
    private final String mPositionId;
    private final NGAPropertiesExtra.AdType mAdType;
    /**
     * Null until setListener runs. EventHelper calls it unchecked, so it must be set before any ad
     * event.
     */
    private NGAdListener mListener;

    protected NGAProperties(Activity activity, String appId, String positionId, NGAPropertiesExtra.AdType adType) {
        mActivity = activity;
        mAppId = appId;
        mPositionId = positionId;
        mAdType = adType;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getPositionId() {
        return mPositionId;
    }

    public NGAPropertiesExtra.AdType getAdType() {
        return mAdType;
    }

    public NGAdListener getListener() {
        return mListener;
    }

    public void setListener(NGAdListener listener) {
        mListener = listener;
    }
}
