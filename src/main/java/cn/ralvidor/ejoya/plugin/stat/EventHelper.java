/*
 * Static steps that plugins call at each stage of an ad's life. Each one logs the event through
 * AdStat first and then calls the matching NGAdListener method. Show and close also flip the ad
 * type's status in AdTypeMonitor. The properties' listener must be set before any event, since
 * every method calls it without a null check.
 */
package cn.ralvidor.ejoya.plugin.stat;

import cn.ralvidor.ejoya.plugin.adevent.AdEvent;
import cn.ralvidor.ejoya.plugin.adevent.AdEventType;
import cn.ralvidor.ejoya.properties.NGAProperties;
import cn.ralvidor.ejoya.router.dsp.AdTypeMonitor;

/**
 * Reports an ad's events to the stats and then to the properties' listener.
 */
public final class EventHelper {

    private EventHelper() {
    }

    /**
     * The ad's type counts as showing until it is closed.
     */
    public static void onShow(NGAProperties properties) {
        // The status is marked before the stats and the listener run, so a listener reading
        // AdTypeMonitor sees the type as showing.
        AdTypeMonitor.getInstance().setAdTypeStatus(properties.getAdType(), 1);
        stat(properties, AdEventType.AdShow, 0, null);
        properties.getListener().onShowAd();
    }

    public static void onAdPlaySuccess(NGAProperties properties) {
        stat(properties, AdEventType.AdPlaySuccess, 0, null);
        properties.getListener().onPlaySuccessAd();
    }

    public static void onAdPlayComplete(NGAProperties properties, boolean skipped) {
        // The skipped flag travels as the message, "true" or "false".
        stat(properties, AdEventType.AdPlayComplete, 0, String.valueOf(skipped));
        properties.getListener().onPlayCompleteAd(skipped);
    }

    public static void onAdClosed(NGAProperties properties) {
        // Status is kept per type, so closing any ad of a type resets the whole type to 0.
        AdTypeMonitor.getInstance().setAdTypeStatus(properties.getAdType(), 0);
        stat(properties, AdEventType.AdClose, 0, null);
        properties.getListener().onCloseAd();
    }

    public static void onError(NGAProperties properties, int errorCode, String errorMsg) {
        stat(properties, AdEventType.AdError, errorCode, errorMsg);
        properties.getListener().onErrorAd(errorCode, errorMsg);
    }

    private static void stat(NGAProperties properties, AdEventType type, int code, String msg) {
        AdStat.get().statEvent(properties, new AdEvent(type, code, msg));
    }
}
