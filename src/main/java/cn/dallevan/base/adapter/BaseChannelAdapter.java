package cn.dallevan.base.adapter;

import android.app.Activity;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;

/**
 * A channel plug-in of the base SDK. The base side of init and pay reaches the channel as events
 * 10001 and 10003 (activity, params); the channel reports back to the game with 2000x events.
 */
public abstract class BaseChannelAdapter {
    private static final String TAG = "BaseChannelAdapter";
    /** The base SDK, whose own lifecycle the channel's lifecycle wraps. */
    protected final ISdk mFTAdapter;
    private final IEventPublisher mPublisher;
    protected InitState mInitState = InitState.NO_INIT;

    public BaseChannelAdapter(ISdk sdk, IEventPublisher publisher) {
        mFTAdapter = sdk;
        mPublisher = publisher;
    }

    /**
     * Runs doInit only from NO_INIT; a call while initing or inited is dropped.
     */
    public void init(Activity activity, SDKParams params) {
        checkProtocol();
        if (mInitState != InitState.NO_INIT) {
            LogHelper.w(TAG, "init skipped, state:" + mInitState);
            return;
        }
        mInitState = InitState.INITING;
        doInit(activity, params);
    }

    /** The base init is done: the channel hears 10001 with the activity and params. */
    protected void doInit(Activity activity, SDKParams params) {
        publish(10001, activity, params);
    }

    /** The caller's order goes to the channel as 10003 with the activity and params. */
    public void pay(Activity activity, SDKParams params) {
        publish(10003, activity, params);
    }

    public void setRoleData(Activity activity, SDKParams params) {
        LogHelper.d(TAG, "setRoleData " + params);
    }

    public abstract void login(Activity activity, SDKParams params);

    public abstract void logout(Activity activity, SDKParams params);

    public abstract void exit(Activity activity, SDKParams params);

    public abstract void call(String api, Activity activity, SDKParams params);

    /** Null until the channel has made its lifecycle. */
    public abstract IActivityLifeCycle lifeCycle();

    public abstract void checkProtocol() throws IllegalArgumentException;

    protected void publish(int event, Object... args) {
        mPublisher.publish(event, args);
    }
}
