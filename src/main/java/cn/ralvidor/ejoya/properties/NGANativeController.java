/*
 * Controller for native self-rendered ads, which exposes ad data items for the caller to render.
 */
package cn.ralvidor.ejoya.properties;

import java.util.List;

import org.json.JSONObject;

/**
 * 原生自渲染广告控制类
 */
public interface NGANativeController extends NGAdController {

    /**
     * 获取广告展示类
     *
     * @return 广告实例数据
     */
    List<NGANativeAdData> getAdList();

    @Deprecated
    @Override
    void showAd(JSONObject jsonObject);

}
