package cn.ralvidor.ejoya;

import cn.ralvidor.ejoya.properties.NGAProperties;

/**
 * 广告入口
 */
public interface NGASDK {

    /**
     * Loads an ad of the properties' type; the properties' listener hears the result.
     */
    void loadAd(NGAProperties properties);
}
