package cn.ralvidor.ejoya.router;

import android.app.Activity;

import cn.ralvidor.ejoya.plugin.PluginManager;
import cn.ralvidor.ejoya.trigger.base.ActivityDetector;

/**
 * The app id the ads are requested for, and the application they run in.
 */
public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();

    private volatile String mAppId;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the app id, follows the activity's application and creates the plugins for it.
     */
    public void init(Activity activity, String appId) {
        mAppId = appId;
        ActivityDetector.getInstance().register(activity);
        PluginManager.getInstance().init(activity.getApplication());
    }

    public String getAppId() {
        return mAppId;
    }
}
