/*
 * Wraps one base ad controller and presents it as a welcome, insert, banner, video and general
 * controller at once. Each call is forwarded only when the wrapped object implements the interface
 * the call belongs to. Unsupported calls do nothing, except hasCacheAd, which then reports true.
 */
package cn.ralvidor.ejoya.router.swtich;

import cn.ralvidor.ejoya.base.properties.GeneralController;
import cn.ralvidor.ejoya.properties.NGABannerController;
import cn.ralvidor.ejoya.properties.NGAInsertController;
import cn.ralvidor.ejoya.properties.NGAVideoController;
import cn.ralvidor.ejoya.properties.NGAWelcomeController;
import cn.ralvidor.ejoya.properties.NGAdController;

import java.util.Map;

import org.json.JSONObject;

/**
 * 广告控制类代理壳子
 */

class NGASwitcherController implements
        NGAWelcomeController,
        NGAInsertController,
        NGABannerController,
        NGAVideoController,
        GeneralController {

    private NGAdController mOriginalController;

    NGASwitcherController(NGAdController originalController) {
        this.mOriginalController = originalController;
    }

    @Override
    public void showAd(JSONObject jsonObject) {
        // The wrapped controller may be null, in which case the base calls silently do nothing.
        if (null != mOriginalController) {
            mOriginalController.showAd(jsonObject);
        }
    }

    @Override
    public void closeAd() {
        if (null != mOriginalController) {
            mOriginalController.closeAd();
        }
    }

    @Override
    public void cancelAd() {
        if (mOriginalController instanceof NGAInsertController) {
            ((NGAInsertController) mOriginalController).cancelAd();
        }
    }

    @Override
    public boolean hasCacheAd() {
        // A null or non-video wrapped controller falls through to true, so callers treat such ads
        // as always ready.
        if (mOriginalController instanceof NGAVideoController) {
            return ((NGAVideoController) mOriginalController).hasCacheAd();
        }
        return true;
    }

    @Override
    public void destroyAd() {
        if (mOriginalController instanceof NGAVideoController) {
            ((NGAVideoController) mOriginalController).destroyAd();
        }
    }

    @Override
    public void showAd(Map<String, String> map) {
        // The map-based show reaches only GeneralController implementations and is separate from
        // the JSON showAd.
        if (mOriginalController instanceof GeneralController) {
            ((GeneralController) mOriginalController).showAd(map);
        }
    }
}
