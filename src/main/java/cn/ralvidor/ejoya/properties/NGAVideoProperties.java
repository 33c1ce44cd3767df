/*
 * Rewarded-video request parameters; the constructor fixes the type to VIDEO and takes no
 * container view.
 */
package cn.ralvidor.ejoya.properties;

import android.app.Activity;

import cn.ralvidor.ejoya.router.NGAPropertiesExtra;

/**
 * 激励视频广告请求参数
 */
public class NGAVideoProperties extends NGAProperties {

    public NGAVideoProperties(Activity activity, String appId, String positionId) {
        super(activity, appId, positionId, NGAPropertiesExtra.AdType.VIDEO);
    }
}
