/*
 * Rewarded-video controller that can report a cached ad and destroy it.
 */
package cn.ralvidor.ejoya.properties;

/**
 * 激励视频广告控制类
 */
public interface NGAVideoController extends NGAdController {

    boolean hasCacheAd();

    void destroyAd();
}
