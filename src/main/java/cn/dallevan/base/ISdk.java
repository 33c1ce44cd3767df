package cn.dallevan.base;

import cn.dallevan.base.adapter.IActivityLifeCycle;

/**
 * The base SDK as its channel adapter sees it.
 */
public interface ISdk {
    /** The base SDK's own Activity callbacks, which the channel's lifecycle calls first. */
    IActivityLifeCycle lifeCycle();
}
