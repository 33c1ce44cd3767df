package cn.ralvidor.ejoya.properties;

/**
 * 广告回调
 */
public interface NGAdListener {

    /**
     * The ad is loaded; its controller shows it.
     */
    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onPlaySuccessAd();

    void onPlayCompleteAd(boolean skipped);

    void onCloseAd();

    void onErrorAd(int errorCode, String errorMsg);
}
