package cn.ralvidor.ejoya.shield.biz;

import cn.ralvidor.ejoya.properties.NGAProperties;

/**
 * Shield filter of one third-party ad SDK, keeping the request it works for last.
 */
public class ThirdPartySdkInterceptFilter {
    private final int mPlatformId;
    private final InterceptConfig mConfig;
    private volatile NGAProperties mProperties;

    public ThirdPartySdkInterceptFilter(int platformId, InterceptConfig config) {
        mPlatformId = platformId;
        mConfig = config;
    }

    public void setProperties(NGAProperties properties) {
        mProperties = properties;
    }
}
