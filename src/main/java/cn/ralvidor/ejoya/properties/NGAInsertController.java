/*
 * Interstitial ad controller; besides the base controller's calls, it can cancel the ad.
 */
package cn.ralvidor.ejoya.properties;

/**
 * 插屏广告控制类
 */
public interface NGAInsertController extends NGAdController {

    void cancelAd();
}
