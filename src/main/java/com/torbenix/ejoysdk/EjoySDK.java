/*
 * Holds the process-wide SDK state in an eagerly built singleton that init fills from the game's
 * Activity: the contexts, launch time and battery, the launch intent's data, and a LuaCall that is
 * also given to SDKCall. After making sure the channel adapter exists, init registers a listener
 * on SDKProxy that forwards unisdk events and async callbacks to that LuaCall. Results bound for
 * Lua enter a concurrent queue through onLuaCallback and leave in arrival order through
 * pollAction. The channel calls look up the adapter by name and drop the request when none is
 * registered. init must run before members that use the contexts, since they are null until then.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.BatteryManager;

import com.torbenix.ejoysdk.apmhelper.EjoyNetworkInfo;
import com.torbenix.ejoysdk.ejoylog.EjoyLog;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.ChannelSDKAdapter;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.SDKProxyInterface;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The SDK's entry: set up once from the game's Activity. Keeps the contexts, the LuaCall and the
 * queue of callbacks that Lua polls through LuaCall.tick(); hands unisdk calls to SDKProxy's
 * adapters and their events back to the LuaCall.
 */
public class EjoySDK {
    private static final String TAG = "EjoySDK";
    /**
     * Built when the class loads, so getInstance returns it even before init, with its fields
     * still null or zero.
     */
    private static final EjoySDK INSTANCE = new EjoySDK();

    /** One callback for Lua: event name, event code (or cbid), JSON text and bytes. */
    public static class LuaCallbackAction {
        public String eventName;
        public int event;
        public String json;
        public byte[] chunk;

        LuaCallbackAction(String eventName, int event, String json, byte[] chunk) {
            this.eventName = eventName;
            this.event = event;
            this.json = json;
            this.chunk = chunk;
        }
    }

    /** Battery as it was when the SDK started. */
    public static class BatteryInfo {
        public final int level;
        public final boolean charging;
        public final long time;

        /**
         * Reads the capacity as a percentage through BatteryManager; time is the caller's
         * timestamp, which is launchTime when init builds it.
         */
        BatteryInfo(Context ctx, long time) {
            BatteryManager bm = (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE);
            this.level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            this.charging = bm.isCharging();
            this.time = time;
        }

        public JSONObject convertJsonObj() {
            JSONObject j = new JSONObject();
            JsonUtil.putInt(j, "level", level);
            JsonUtil.pubObject(j, "charging", charging);
            JsonUtil.pubObject(j, "time", time);
            return j;
        }
    }

    /**
     * onLuaCallback fills it from any thread and pollAction drains it; the lock-free concurrent
     * queue keeps arrival order without extra locking.
     */
    private final ConcurrentLinkedQueue<LuaCallbackAction> actions = new ConcurrentLinkedQueue<>();
    private Activity ctx;
    private Context appCtx;
    private LuaCall luaCall;
    /**
     * The data string of the Intent that started the Activity, taken at init; null when there was
     * no Intent or it carried no data.
     */
    private String lastOpenUrlData;
    private EjoyNetworkInfo networkInfo;
    private ConnectivityManager.NetworkCallback networkCallback;
    public long launchTime;
    public BatteryInfo launchBatteryInfo;

    public static EjoySDK getInstance() {
        return INSTANCE;
    }

    /** Sets the SDK up from the game's Activity; the game calls it once. */
    public static synchronized void init(Activity activity) {
        // The contexts are set first because BatteryInfo, EjoyLog and LuaCall below all read
        // appCtx; synchronized keeps concurrent callers from interleaving.
        EjoySDK sdk = INSTANCE;
        sdk.ctx = activity;
        sdk.appCtx = activity.getApplicationContext();
        sdk.launchTime = System.currentTimeMillis();
        sdk.launchBatteryInfo = new BatteryInfo(sdk.appCtx, sdk.launchTime);
        sdk.lastOpenUrlData = activity.getIntent() != null ? activity.getIntent().getDataString() : null;
        EjoyLog.init(sdk.appCtx);
        final LuaCall call = new LuaCall();
        call.init(sdk.appCtx);
        sdk.luaCall = call;
        // The same LuaCall is handed to SDKCall and to the SDKProxy listener below, so both routes
        // use one instance.
        SDKCall.getIntance().setCall(call);
        // Registers a default channel adapter only when none is set, so an adapter installed
        // before init is kept.
        if (SDKProxy.getInstance().getSDKAdatper(ChannelSDKAdapter.CHANNEL) == null) {
            SDKProxy.getInstance().setSDKAdapter(ChannelSDKAdapter.CHANNEL, new ChannelSDKAdapter());
        }
        SDKProxy.getInstance().init(new SDKProxy.Listener() {
            @Override
            public void onUnisdkEvent(String channel, String type, JSONObject params, byte[] chunk) {
                call.onUnisdkEvent(channel, type, params, chunk);
            }

            @Override
            public void onUnisdkAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk) {
                call.onUnisdkAsyncCallback(channel, type, callbackId, params, chunk);
            }
        });
    }

    public Activity getCtx() {
        return ctx;
    }

    public Context getAppCtx() {
        return appCtx;
    }

    public LuaCall getLuaCall() {
        return luaCall;
    }

    /**
     * Stores the callback for the Lua side to take later through pollAction.
     */
    public void onLuaCallback(String eventName, int event, String json, byte[] chunk) {
        actions.add(new LuaCallbackAction(eventName, event, json, chunk));
    }

    public void onLuaCallback(String eventName, int event, JSONObject json, byte[] chunk) {
        // Turns the object into text first; json must not be null.
        onLuaCallback(eventName, event, json.toString(), chunk);
    }

    /** The oldest callback not yet taken, or null. */
    public LuaCallbackAction pollAction() {
        return actions.poll();
    }

    public String getLastOpenUrlData() {
        return lastOpenUrlData;
    }

    public EjoyNetworkInfo getNetworkCurrentState() {
        // Null until networkMonitorStart and again after networkMonitorStop.
        return networkInfo;
    }

    /** Keeps the current network state up to date until networkMonitorStop. */
    public synchronized void networkMonitorStart() {
        // Already running: keeping the existing callback avoids registering twice.
        if (networkCallback != null) {
            return;
        }
        final ConnectivityManager cm = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Takes a snapshot right away so getNetworkCurrentState has a value before the first
        // callback arrives.
        networkInfo = new EjoyNetworkInfo(appCtx);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Each change replaces the snapshot with a freshly read one instead of editing the
                // old one.
                networkInfo = new EjoyNetworkInfo(appCtx);
            }

            @Override
            public void onLost(Network network) {
                networkInfo = new EjoyNetworkInfo(appCtx);
            }
        };
        cm.registerDefaultNetworkCallback(networkCallback);
    }

    public synchronized void networkMonitorStop() {
        if (networkCallback == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.unregisterNetworkCallback(networkCallback);
        networkCallback = null;
        // Clearing both fields lets a later networkMonitorStart register again and take a new
        // snapshot.
        networkInfo = null;
    }

    private SDKProxyInterface adapter(String channel) {
        SDKProxyInterface adapter = SDKProxy.getInstance().getSDKAdatper(channel);
        // An unknown channel is logged and yields null; the calling methods then skip the request,
        // and nothing further happens here.
        if (adapter == null) {
            LogUtil.e(TAG, "no sdk " + channel);
        }
        return adapter;
    }

    /** Initialises every registered adapter with the same params. */
    public void initUnisdk(JSONObject params) {
        // The same params object goes to each adapter, in the order SDKProxy returns them.
        for (SDKProxyInterface adapter : SDKProxy.getInstance().getSDKAdapters()) {
            adapter.init(params);
        }
    }

    public void login(String channel, JSONObject params) {
        SDKProxyInterface adapter = adapter(channel);
        if (adapter != null) {
            adapter.login(params);
        }
    }

    public void logout(String channel) {
        SDKProxyInterface adapter = adapter(channel);
        if (adapter != null) {
            adapter.logout();
        }
    }

    public void exit(String channel) {
        SDKProxyInterface adapter = adapter(channel);
        if (adapter != null) {
            adapter.exit();
        }
    }

    public void pay(String channel, String orderId, JSONObject params) {
        SDKProxyInterface adapter = adapter(channel);
        if (adapter != null) {
            adapter.pay(orderId, params);
        }
    }

    public void setPlayerInfo(String channel, String type, JSONObject params) {
        SDKProxyInterface adapter = adapter(channel);
        if (adapter != null) {
            adapter.setPlayerInfo(type, params);
        }
    }
}
