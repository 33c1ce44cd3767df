package cn.ralvidor.ejoya.properties;

import android.app.Activity;
import android.view.ViewGroup;

import cn.ralvidor.ejoya.router.NGAPropertiesExtra;

/**
 * 插屏广告请求参数, with the view the ad goes into (may be null)
 */
public class NGAInsertProperties extends NGAProperties {
    private final ViewGroup mContainer;

    public NGAInsertProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        super(activity, appId, positionId, NGAPropertiesExtra.AdType.INSERT);
        mContainer = container;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }
}
