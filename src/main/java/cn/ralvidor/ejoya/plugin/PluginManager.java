/*
 * A singleton registry of ad plugins that runs each plugin's onCreate against the current
 * Application, whether the plugin is added before or after init. It picks the first registered
 * plugin for an ad type. Every method synchronizes on the instance, so registration, init and
 * lookup can come from different threads.
 */
package cn.ralvidor.ejoya.plugin;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import cn.ralvidor.ejoya.router.NGAPropertiesExtra;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ad plugins; each is created (onCreate) once for the running application.
 */
public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();

    private final List<AbstractAdPlugin> mPlugins = new ArrayList<>();
    private Application mApplication;

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        // A second call with the same application does nothing; a different application runs
        // onCreate again on every plugin.
        if (mApplication != application) {
            mApplication = application;
            for (AbstractAdPlugin plugin : mPlugins) {
                plugin.onCreate(application);
            }
        }
    }

    public synchronized void addPlugin(AbstractAdPlugin plugin) {
        mPlugins.add(plugin);
        // A plugin added before init is created later by init; one added after init is created
        // here at once.
        if (mApplication != null) {
            plugin.onCreate(mApplication);
        }
    }

    /**
     * The first plugin supporting the ad type, or null.
     */
    public synchronized AbstractAdPlugin getPlugin(NGAPropertiesExtra.AdType adType) {
        // Registration order decides: when two plugins support the same type, the one added first
        // wins.
        for (AbstractAdPlugin plugin : mPlugins) {
            if (plugin.isSupportAdType(adType)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * True when the application is debuggable.
     */
    public synchronized boolean isDebugMode() {
        // Before init this is false.
        return mApplication != null
                && (mApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
