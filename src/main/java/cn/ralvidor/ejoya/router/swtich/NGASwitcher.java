/*
 * Routes ad requests. loadAd wraps the caller's listener once, checks for an activity, starts the
 * SDK with the app id, picks the plugin registered for the ad type and asks it to generate the ad.
 * Each failing step reports through EventHelper.onError with its own code and stops: 8001 means no
 * activity, 8002 means no plugin and 8003 means the plugin threw. The wrapping listener forwards
 * every callback unchanged, except onReadyAd, which first wraps the controller in an
 * NGASwitcherController.
 */
package cn.ralvidor.ejoya.router.swtich;

import android.app.Activity;

import cn.ralvidor.ejoya.NGASDK;
import cn.ralvidor.ejoya.plugin.AbstractAdPlugin;
import cn.ralvidor.ejoya.plugin.PluginManager;
import cn.ralvidor.ejoya.plugin.huawei.HuaweiAdPlugin;
import cn.ralvidor.ejoya.plugin.stat.EventHelper;
import cn.ralvidor.ejoya.properties.NGAProperties;
import cn.ralvidor.ejoya.properties.NGAdController;
import cn.ralvidor.ejoya.properties.NGAdListener;
import cn.ralvidor.ejoya.router.SdkManager;
import cn.ralvidor.ejoya.trigger.base.TriggerAdListenerAdapter;

/**
 * The router: sends each request to the plugin that supports its ad type, and hands the ready
 * controllers to the caller's listener behind an {@link NGASwitcherController}.
 */
public class NGASwitcher implements NGASDK {

    public NGASwitcher() {
        // Every new switcher builds a fresh plugin instance and adds it to the shared
        // PluginManager.
        PluginManager.getInstance().addPlugin(new HuaweiAdPlugin());
    }

    @Override
    public void loadAd(NGAProperties properties) {
        // The instanceof test stops a reused properties object from being wrapped a second time,
        // which would wrap each ready controller twice.
        if (!(properties.getListener() instanceof SwitcherListener)) {
            properties.setListener(new SwitcherListener(properties.getListener()));
        }
        Activity activity = properties.getActivity();
        if (activity == null) {
            EventHelper.onError(properties, 8001, "activity is null");
            return;
        }
        // SDK init runs before the plugin lookup, so it happens even when no plugin supports the
        // ad type.
        SdkManager.getInstance().init(activity, properties.getAppId());
        AbstractAdPlugin plugin = PluginManager.getInstance().getPlugin(properties.getAdType());
        if (plugin == null) {
            EventHelper.onError(properties, 8002, "no plugin supports adType:" + properties.getAdType());
            return;
        }
        try {
            // The ad type is passed separately, although the plugin also receives properties,
            // which carries it.
            plugin.generateAd(properties, properties.getAdType());
        } catch (Exception e) {
            // Any exception from the plugin becomes error 8003 with the exception's message, which
            // may be null.
            EventHelper.onError(properties, 8003, e.getMessage());
        }
    }

    /**
     * Forwards to the caller's listener, wrapping ready controllers.
     */
    private static class SwitcherListener extends TriggerAdListenerAdapter {

        SwitcherListener(NGAdListener listener) {
            super(listener);
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            super.onReadyAd(new NGASwitcherController(controller));
        }
    }
}
