/*
 * Banner request parameters: the type is fixed to BANNER, and the container view is kept as given,
 * null included, for the plugin to read.
 */
package cn.ralvidor.ejoya.properties;

import android.app.Activity;
import android.view.ViewGroup;

import cn.ralvidor.ejoya.router.NGAPropertiesExtra;

/**
 * 横幅广告请求参数, with the view the ad goes into (may be null)
 */
public class NGABannerProperties extends NGAProperties {
    private final ViewGroup mContainer;

    public NGABannerProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        super(activity, appId, positionId, NGAPropertiesExtra.AdType.BANNER);
        mContainer = container;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }
}
