/*
 * Singleton entry point. getInstance lazily creates one BaseSdk holding the shared EventBus, a
 * ChannelSdk built around that bus, and a private fallback lifecycle. Game calls such as init,
 * login, pay, setRoleData, logout and exit go straight to the channel adapter, with either a new
 * empty SDKParams or the caller's params. Each Activity callback goes through forward(), which
 * asks the channel for its lifecycle on every call. The fallback is used only while the channel
 * returns null. The application context is kept in a static field, set by init or by the
 * fallback's onCreate.
 */
package cn.dallevan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.event.EventBus;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.channel.huawei.ChannelSdk;

/**
 * The entry the game calls. It makes the channel adapter, owns the event bus whose 2000x events
 * the game hears through its BaseReceiver, and forwards the game Activity's callbacks to the
 * channel's lifeCycle() (to its own until the channel has one).
 */
public class BaseSdk implements ISdk {
    private static final String TAG = "BaseSdk";
    /**
     * Created lazily under the class lock. Because it is static, all callers share one channel
     * adapter and one bus.
     */
    private static BaseSdk sInstance;
    /**
     * Null until init or the fallback's onCreate runs, so getContext returns null before either
     * has happened.
     */
    private static Context sContext;
    private final EventBus mBus = EventBus.get();
    /**
     * Field initializers run in textual order, so mBus is already set when the channel is built
     * with this SDK and that bus.
     */
    private final BaseChannelAdapter mChannel = new ChannelSdk(this, mBus);
    private final IActivityLifeCycle mLifeCycle = new BaseLifeCycle();

    public static synchronized BaseSdk getInstance() {
        // Synchronized on the class, so the null check and the creation happen as one step and two
        // threads cannot each create an instance.
        if (sInstance == null) {
            sInstance = new BaseSdk();
        }
        return sInstance;
    }

    /** The application context, known from init or the first onCreate. */
    public static Context getContext() {
        return sContext;
    }

    public void init(Activity activity) {
        // Only the application context is kept, not the Activity, so the static field does not
        // hold on to this Activity.
        sContext = activity.getApplicationContext();
        // init always passes an empty SDKParams, so the game cannot add its own values here.
        mChannel.init(activity, new SDKParams());
    }

    public void login(Activity activity) {
        mChannel.login(activity, new SDKParams());
    }

    /** params: dsOrderId, amount, payProductID, payProductName, payProductDescribe, payProductType, ... */
    public void pay(Activity activity, SDKParams params) {
        mChannel.pay(activity, params);
    }

    public void setRoleData(Activity activity, SDKParams params) {
        mChannel.setRoleData(activity, params);
    }

    public void logout(Activity activity) {
        mChannel.logout(activity, new SDKParams());
    }

    public void exit(Activity activity) {
        mChannel.exit(activity, new SDKParams());
    }

    /** The channel's extended call; params holds its name under "api". */
    public void call(Activity activity, SDKParams params) {
        // If "api" is missing, the channel receives "" as the api name.
        mChannel.call(params.get("api", ""), activity, params);
    }

    @Override
    public IActivityLifeCycle lifeCycle() {
        // Returns the fallback, not the forwarding target, so the channel's lifecycle can reach
        // the base part directly.
        return mLifeCycle;
    }

    /**
     * Asked on every callback. Before the channel has a lifecycle, callbacks go to the fallback.
     * For example, an early onCreate there sets sContext. Every later callback goes to the
     * channel's lifecycle.
     */
    private IActivityLifeCycle forward() {
        IActivityLifeCycle channel = mChannel.lifeCycle();
        return channel != null ? channel : mLifeCycle;
    }

    public void onCreate(Activity activity) {
        forward().onCreate(activity);
    }

    public void onStart(Activity activity) {
        forward().onStart(activity);
    }

    public void onRestart(Activity activity) {
        forward().onRestart(activity);
    }

    public void onResume(Activity activity) {
        forward().onResume(activity);
    }

    public void onPause(Activity activity) {
        forward().onPause(activity);
    }

    public void onStop(Activity activity) {
        forward().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        forward().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        forward().onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        forward().onConfigurationChanged(activity, newConfig);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        forward().onSaveInstanceState(activity, outState);
    }

    /**
     * The purchase page's result arrives here and is routed like every other callback.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        forward().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        forward().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The base SDK's own part of each callback: it keeps the context and logs. */
    private static class BaseLifeCycle implements IActivityLifeCycle {
        private void log(String what, Object activity) {
            // Logs at debug under BaseSdk's tag, with the callback name followed by the Activity's
            // toString.
            LogHelper.d(TAG, what + " " + activity);
        }

        @Override
        public void onCreate(Activity activity) {
            // onCreate is the only callback that refreshes the static context; the other callbacks
            // only log.
            sContext = activity.getApplicationContext();
            log("onCreate", activity);
        }

        @Override
        public void onStart(Activity activity) {
            log("onStart", activity);
        }

        @Override
        public void onRestart(Activity activity) {
            log("onRestart", activity);
        }

        @Override
        public void onResume(Activity activity) {
            log("onResume", activity);
        }

        @Override
        public void onPause(Activity activity) {
            log("onPause", activity);
        }

        @Override
        public void onStop(Activity activity) {
            log("onStop", activity);
        }

        @Override
        public void onDestroy(Activity activity) {
            log("onDestroy", activity);
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
            log("onNewIntent " + intent, activity);
        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
            log("onConfigurationChanged " + newConfig, activity);
        }

        @Override
        public void onSaveInstanceState(Activity activity, Bundle outState) {
            log("onSaveInstanceState", activity);
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Only the request and result codes are logged; the result data is not.
            log("onActivityResult " + requestCode + "/" + resultCode, activity);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // This callback has no Activity, so null is logged in its place.
            log("onRequestPermissionsResult " + requestCode, null);
        }
    }
}
