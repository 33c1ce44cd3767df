/*
 * Interstitial request parameters with the type fixed to INSERT. The container argument is
 * accepted but never stored, so no getter returns it.
 */
package cn.ralvidor.ejoya.properties;

import android.app.Activity;
import android.view.ViewGroup;

import cn.ralvidor.ejoya.router.NGAPropertiesExtra;

/**
 * 插屏广告请求参数 (no plugin here takes the container view)
 */
public class NGAInsertProperties extends NGAProperties {

    public NGAInsertProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        super(activity, appId, positionId, NGAPropertiesExtra.AdType.INSERT);
    }
}
