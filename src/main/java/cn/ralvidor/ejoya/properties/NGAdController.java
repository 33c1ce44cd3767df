package cn.ralvidor.ejoya.properties;

import org.json.JSONObject;

/**
 * 广告控制类
 */
public interface NGAdController {

    /**
     * 展示广告
     */
    void showAd(JSONObject jsonObject);

    /**
     * 关闭广告
     */
    void closeAd();

}
