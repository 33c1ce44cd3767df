package cn.ralvidor.ejoya.properties;

import android.app.Activity;
import android.view.ViewGroup;

import cn.ralvidor.ejoya.router.NGAPropertiesExtra;

/**
 * 开屏广告请求参数, with the view the ad goes into (may be null)
 */
public class NGAWelcomeProperties extends NGAProperties {
    private final ViewGroup mContainer;

    public NGAWelcomeProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        super(activity, appId, positionId, NGAPropertiesExtra.AdType.WELCOME);
        mContainer = container;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }
}
