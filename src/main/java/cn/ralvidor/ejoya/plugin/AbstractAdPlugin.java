package cn.ralvidor.ejoya.plugin;

import android.app.Application;

import cn.ralvidor.ejoya.properties.NGAProperties;
import cn.ralvidor.ejoya.router.NGAPropertiesExtra;

import java.util.EnumSet;
import java.util.Set;

/**
 * An ad platform's plugin: created once per application, then asked for ads of the types it
 * supports.
 */
public abstract class AbstractAdPlugin {
    private final Set<NGAPropertiesExtra.AdType> mSupportAdTypes = EnumSet.noneOf(NGAPropertiesExtra.AdType.class);

    public abstract void onCreate(Application application);

    public abstract void generateAd(NGAProperties properties, NGAPropertiesExtra.AdType adType) throws Exception;

    protected void addSupportAdType(NGAPropertiesExtra.AdType adType) {
        mSupportAdTypes.add(adType);
    }

    public boolean isSupportAdType(NGAPropertiesExtra.AdType adType) {
        return mSupportAdTypes.contains(adType);
    }
}
