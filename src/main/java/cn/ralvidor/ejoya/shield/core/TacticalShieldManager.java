/*
 * Keeps one process-wide list of shield filters behind a static singleton. The copy-on-write list
 * lets filters be added from any thread while readers iterate over a snapshot.
 */
package cn.ralvidor.ejoya.shield.core;

import cn.ralvidor.ejoya.shield.biz.ThirdPartySdkInterceptFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the shield filters of the ad platforms.
 */
public class TacticalShieldManager {
    private static final TacticalShieldManager INSTANCE = new TacticalShieldManager();

    private final List<ThirdPartySdkInterceptFilter> mFilters = new CopyOnWriteArrayList<>();

    public static TacticalShieldManager instance() {
        return INSTANCE;
    }

    public void addFilter(ThirdPartySdkInterceptFilter filter) {
        mFilters.add(filter);
    }
}
