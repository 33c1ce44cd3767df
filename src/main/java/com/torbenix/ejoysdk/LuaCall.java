/*
 * Connects a Lua script layer to native Android features and to third-party SDK adapters. Lua
 * reaches it through three static entry points, each keyed by a call-type string and given a JSON
 * payload plus an optional byte chunk. async_call defers its work through UIHandler and answers
 * later on the ASYNC_CALL event with the caller's callback id. invoke runs commands that return
 * nothing and passes unrecognised types to uiInvoke on the Activity's UI thread, while sync_call
 * returns a string or null. Replies and events go back through EjoySDK.onLuaCallback. As a Call
 * subclass it also forwards unisdk adapter events to Lua, using the name-to-code map built in
 * init, and relays adapter output to an optional JSHandler.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.ejoysdk.apmhelper.EjoyDeviceInfo;
import com.torbenix.ejoysdk.apmhelper.EjoyNetworkInfo;
import com.torbenix.ejoysdk.apmhelper.EjoyScreenInfo;
import com.torbenix.ejoysdk.badge.BadgeManager;
import com.torbenix.ejoysdk.broadcast.BroadcastManager;
import com.torbenix.ejoysdk.browser.channel.WebViewChannel;
import com.torbenix.ejoysdk.browser.floater.FloatBrowserOpener;
import com.torbenix.ejoysdk.ejoylog.EjoyLog;
import com.torbenix.ejoysdk.grant.GrantDelegate;
import com.torbenix.ejoysdk.grant.GrantDelegateV2;
import com.torbenix.ejoysdk.grant.GrantManager;
import com.torbenix.ejoysdk.push.LocalNotificationManager;
import com.torbenix.ejoysdk.res.EjoyRes;
import com.torbenix.ejoysdk.scan.base.ScanQrCode;
import com.torbenix.ejoysdk.sensor.EjoyShakeManager;
import com.torbenix.ejoysdk.sensor.EjoyVibratorManager;
import com.torbenix.ejoysdk.share.SystemShare;
import com.torbenix.ejoysdk.shop.play.Google;
import com.torbenix.ejoysdk.utils.AudioMuteManager;
import com.torbenix.ejoysdk.utils.CalendarEventUtils;
import com.torbenix.ejoysdk.utils.DeviceInfoUtil;
import com.torbenix.ejoysdk.utils.EjoyUtils;
import com.torbenix.ejoysdk.utils.FileUtil;
import com.torbenix.ejoysdk.utils.GpuUtil;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.ejoysdk.utils.QRCodeUtil;
import com.torbenix.ejoysdk.utils.ResultInfo;
import com.torbenix.ejoysdk.utils.SimulatorUtil;
import com.torbenix.ejoysdk.utils.UIHandler;
import com.torbenix.ta.audid.utils.FileUtils;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.SDKProxyInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static entry points need no instance; the instance side exists for the Call overrides below,
 * which the SDK invokes on an object of this class.
 */
public class LuaCall extends Call {
    private static final String TAG = "LuaCall";

    /**
     * Event name and action codes that onUnisdkEvent sends to Lua; the codes are the values stored
     * in unisdkEvents, so the Lua side must use the same numbers.
     */
    private static final String UNISDK_EVENT = "UNISDK_EVENT";
    private static final int UNISDK_EVENT_LOGIN = 1;
    private static final int UNISDK_EVENT_LOGOUT = 2;
    private static final int UNISDK_EVENT_PAY = 3;
    private static final int UNISDK_EVENT_EVENT = 4;
    private static final int UNISDK_EVENT_INIT = 5;
    private static final int UNISDK_EVENT_EXIT = 6;
    private static final int UNISDK_EVENT_SWITCH = 7;

    /**
     * Compared against the requested name in getSDKVersionName to choose the reflective
     * BuildConfig lookup instead of an adapter lookup.
     */
    private static final String SDK_NAME_UNITY_SDK = "UNITYSDK";

    /**
     * Event name and codes for messages pushed into Lua; dispatchLuaMessage sends its message
     * under EVENT_LUA_B64_INVOKE (2).
     */
    private static final String LUA_EVENT = "LUA_CALL_EVENT";
    private static final int EVENT_LUA_PLAIN_INVOKE = 1;

    private static final int EVENT_LUA_B64_INVOKE = 2;

    /**
     * Maps unisdk event type strings to the UNISDK_EVENT_* codes; it is created in init, so init
     * must run before onUnisdkEvent looks anything up.
     */
    private Map<String, Integer> unisdkEvents;

    /**
     * Fills the event map, for example "pay" to 3 and "init" to 5, replacing any earlier map if
     * called again.
     */
    @Override
    void init(Context ctx) {
        unisdkEvents = new HashMap<>();
        unisdkEvents.put("init", UNISDK_EVENT_INIT);
        unisdkEvents.put("login", UNISDK_EVENT_LOGIN);
        unisdkEvents.put("logout", UNISDK_EVENT_LOGOUT);
        unisdkEvents.put("pay", UNISDK_EVENT_PAY);
        unisdkEvents.put("exit", UNISDK_EVENT_EXIT);
        unisdkEvents.put("event", UNISDK_EVENT_EVENT);
    }

    /**
     * Runs a long-running or callback-based request. The cbid is passed into each handler, and the
     * result comes back to Lua later, usually through onAsyncCallResponse, which fires ASYNC_CALL
     * with that same id so Lua can match reply to request.
     */
    public static void async_call(final String call_type, final int cbid, final String json, final byte[] chunk) {
        // Hands the whole parse-and-dispatch step to UIHandler with zero delay rather than running
        // it inline, so async_call returns to its caller before any handler starts.
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject j;
                // JSON parsing happens inside the runnable, so a malformed payload is only logged
                // and the request is dropped; no reply is ever sent for that cbid.
                try {
                    j = new JSONObject(json);
                } catch (JSONException e) {
                    Log.d("ejoysdk", "async call json error " + json);
                    return;
                }

                // Case strings must match the caller's spelling exactly, including unusual
                // spellings such as RELASE_BUILTIN_RES; an unmatched type falls to the default
                // branch.
                switch (call_type) {
                    case "RELASE_BUILTIN_RES":
                        EjoyUtils.releaseFromAssets(cbid, j, chunk);
                        break;
                    case "UNZIP":
                        EjoyUtils.unzip(cbid, j, chunk);
                        break;
                    case "FLOATER":
                        FloatBrowserOpener.operate(cbid, j, chunk);
                        break;
                    case "HTTP_HEADERS":
                        EjoyHttp.getHeaders(cbid, j, chunk);
                        break;
                    case "HTTP_GET":
                        EjoyHttp.get(cbid, j, chunk);
                        break;
                    case "HTTP_POST":
                        EjoyHttp.post(cbid, j, chunk);
                        break;
                    case "HTTP_STOP":
                        EjoyHttp.stop(cbid, j, chunk);
                        break;
                    case "HTTP_ADD_CERT":
                        EjoyHttp.addCert(cbid, j, chunk);
                        break;
                    // Three permission paths coexist: GrantManager receives the current Activity,
                    // while the two delegate versions take only the id and payload.
                    case "DETECT_PERMISSION":
                        GrantManager.checkPermission(EjoySDK.getInstance().getCtx(), cbid, j);
                        break;
                    case "CHECK_PERMISSION":
                        GrantDelegate.checkPermission(cbid, j);
                        break;
                    case "CHECK_PERMISSION_V2":
                        GrantDelegateV2.checkPermission(cbid, j);
                        break;
                    case "MODAL_OPEN":
                        EjoyModal.open(cbid, j, chunk);
                        break;
                    case "TIMER_ONCE":
                        EjoyTimer.once(cbid, j, chunk);
                        break;
                    case "APP_REVIEWS":
                        EjoyUtils.appReviews(cbid, j, chunk);
                        break;
                    // Media cases log the raw JSON before dispatch; recording start and stop also
                    // need the current Activity from EjoySDK.
                    case "MEDIA_START_RECORD":
                        Log.d("MEDIA_START_RECORD",json);
                        EJoyMedia.startRecord(EjoySDK.getInstance().getCtx(),cbid,j,chunk);
                        break;
                    case "MEDIA_STOP_RECORD":
                        Log.d("MEDIA_STOP_RECORD",json);
                        EJoyMedia.stopRecord(EjoySDK.getInstance().getCtx(),cbid,j,chunk);
                        break;
                    case "MEDIA_START_PLAY":
                        Log.d("MEDIA_START_PLAY",json);
                        EJoyMedia.startPlay(cbid,j,chunk);
                        break;
                    case "MEDIA_STOP_PLAY":
                        Log.d("MEDIA_STOP_PLAY",json);
                        EJoyMedia.stopPlay(cbid,j,chunk);
                        break;
                    case "MEDIA_DELETE":
                        Log.d("MEDIA_DELETE",json);
                        EJoyMedia.delete(cbid,j,chunk);
                        break;
                    // Forwards to a unisdk adapter; the payload must carry "channel" and "type",
                    // and the adapter's reply returns through onUnisdkAsyncCallback.
                    case "UNISDK_ASYNC_CALL":
                        Log.d("UNISDK_ASYNC_CALL",json);
                        unisdkAsyncCall(cbid, j, chunk);
                        break;
                    case "QRCODE_SCAN":
                        Log.d("QRCODE_SCAN",json);
                        ScanQrCode.getInstance().scan(EjoySDK.getInstance().getCtx(),cbid,j);
                        break;
                    // The same type name also exists in sync_call, where it returns the id
                    // directly wrapped as {"value": ...}; this variant reports through the
                    // callback id.
                    case "GET_GOOGLE_ADVERTISING_ID":
                        EjoySysinfo.getGoogleAdvertisingIdAysnc(cbid);
                        break;
                    case "GET_SCREEN_REFRESH_RATE":
                        // A fresh EjoyScreenInfo is created per request instead of a shared
                        // instance.
                        new EjoyScreenInfo().getScreenRefreshRate(EjoySDK.getInstance().getCtx(), cbid);
                        break;
                    case "SYSINFO_MEMORY_V2":
                        EjoyDeviceInfo.getInstance().getMemoryInfo(cbid);
                       break;
                    case "SYSINFO_CPU_USAGE":
                        EjoyDeviceInfo.getInstance().getCpuData(cbid);
                        break;
                    case "SYSINFO_BATTERY_V2":
                        EjoySysinfo.getBatteryV2(cbid);
                        break;
                    case "SYSINFO_BATTERY_EXT":
                        EjoySysinfo.getBatteryExt(cbid, j);
                        break;
                    case "SHARE_TO_SYSTEM":
                        SystemShare.share(cbid, j, chunk);
                        break;
                    case "SHARE_TO_APP":
                        SystemShare.shareToApp(cbid, j, chunk);
                        break;
                    case "WEBVIEW_CAPTURE":
                        EjoyWebView.capture(cbid, j, chunk);
                        break;
                    case "SAVE_TO_ALBUM":
                        EjoyUtils.savePhotoToAlbum(cbid, j, chunk);
                        break;
                    case "GET_GPU_INFO":
                        GpuUtil.getGpuInfoWithCbid(cbid, j, chunk);
                        break;
                    case "ZIP_FILE":
                        EjoyUtils.zipFile(cbid, j, chunk);
                        break;
                    case "OPEN_LOG_WITH_CONFIG":
                        EjoyLog.openLogWithConfig(cbid, j, chunk);
                        break;
                    case "GET_CURRENT_LOG_FILE":
                        EjoyLog.getCurrnetLogFile(cbid, j, chunk);
                        break;
                    case "GET_LOG_FILES":
                        EjoyLog.getLogFiles(cbid, j, chunk);
                        break;
                    case "CALENDAR_ADD_EVENT":
                        CalendarEventUtils.addCalendarEvent(EjoySDK.getInstance().getCtx(), cbid, j);
                        break;
                    case "CALENDAR_DEL_EVENT":
                        CalendarEventUtils.deleteCalendarEvent(EjoySDK.getInstance().getCtx(), cbid, j);
                        break;
                    case "CALENDAR_UPDATE_EVENT":
                        CalendarEventUtils.updateCalendarEvent(EjoySDK.getInstance().getCtx(), cbid, j);
                        break;
                    case "CALENDAR_QUERY_EVENT":
                        CalendarEventUtils.queryCalendarEvent(EjoySDK.getInstance().getCtx(), cbid, j);
                        break;
                    case "CALENDAR_QUERY_EVENT_ID":
                        CalendarEventUtils.queryCalendarEventId(EjoySDK.getInstance().getCtx(), cbid, j);
                        break;
                    case "SYSINFO_SCREEN_CONTENT_SIZE":
                        DeviceInfoUtil.asyncGetContentWidthHeight(cbid);
                        break;
                    case "GET_GOOGLE_PURCHASE_ITEMS":
                        // The purchase query replies through an anonymous callback that captures
                        // cbid, so the response shape is built here rather than in a helper.
                        Google.getPurchaseItems(new Google.Callback() {
                            @Override
                            public void onSucc(JSONArray products) {
                                // Success reply shape: {"succ": true, "data": [products]}.
                                JSONObject resultJson = new JSONObject();
                                JsonUtil.pubObject(resultJson, "succ", true);
                                JsonUtil.pubObject(resultJson, "data", products);
                                onAsyncCallResponse(cbid, resultJson, null);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                // Failure reply shape: {"succ": false, "code": code, "msg": msg},
                                // passing the billing code and message through unchanged.
                                JSONObject resultJson = new JSONObject();
                                JsonUtil.pubObject(resultJson, "succ", false);
                                JsonUtil.putInt(resultJson, "code", code);
                                JsonUtil.putString(resultJson, "msg", msg);
                                onAsyncCallResponse(cbid, resultJson, null);
                            }
                        });
                        break;
                    // The FILE_* helpers take the payload first and the callback id second, the
                    // reverse of most other handlers here.
                    case "FILE_BATCH_RENAME": {
                        FileUtil.batchRename(j, cbid);
                        break;
                    }
                    case "FILE_BATCH_COPY": {
                        FileUtil.batchCopy(j, cbid);
                        break;
                    }
                    case "FILE_BATCH_REMOVE": {
                        FileUtil.batchRemove(j, cbid);
                        break;
                    }
                    case "FILE_BATCH_MD5": {
                        FileUtil.batchMd5(j, cbid);
                        break;
                    }
                    case "FILE_BATCH_INFO": {
                        FileUtil.batchInfo(j, cbid);
                        break;
                    }
                    case "FILE_LIST_DIRECTORY": {
                        FileUtil.listDirectory(j, cbid);
                        break;
                    }
                    case "FILE_LIST_BUNDLE": {
                        // Bundle listing uses the application context, while most other cases here
                        // use the current Activity.
                        FileUtil.listAssetsDirectory(EjoySDK.getInstance().getAppCtx(),j, cbid);
                        break;
                    }
                    // Unknown types are only logged, so Lua waits for an ASYNC_CALL reply that
                    // never comes for this cbid.
                    default: {
                        Log.d("ejoysdk", "async call type " + call_type + " not found");
                    }
                }
            }
        }, 0);
    }

    /**
     * Handles commands that need no reply. Cases matched here run on the caller's thread; any
     * other type goes to uiInvoke and runs on the UI thread. A payload that is not valid JSON is
     * logged and ignored.
     */
    public static void invoke(final String call_type, String _json, byte[] chunk) {
        JSONObject j;
        try {
            j = new JSONObject(_json);
        } catch (JSONException e) {
            Log.d("ejoysdk", "invoke json error " + _json);
            return;
        }
        LogUtil.d(TAG, "invoke received, call_type:" + call_type);
        // The types listed here are handled without a UI-thread hop; moving a UI-touching type
        // into this switch would run it off the UI thread.
        switch (call_type) {
            case "HTTP_UPDATE_CONFIG":
                EjoyHttp.updateConfig(j);
                break;
            case "LOG_PARAMS":
                LogUtil.i("[ejoysdk lua] log params: " + j.toString());
                break;
            case "OPEN_LOG":
                EjoyLog.openLog(j);
                break;
            case "GOTO_APPLICATION_SETTINGS":
                EjoyPermissionHelper.gotoAppSettings(EjoySDK.getInstance().getCtx());
                break;
            // Keystore writes receive the raw chunk next to the JSON, so binary values need not be
            // encoded into the payload.
            case "KEYSTORE_SET":
                EjoyUtils.setKey(j, chunk);
                break;
            case "KEYSTORE_DELETE":
                EjoyUtils.deleteKey(j, chunk);
                break;
            case "KEYSTORE_CLEAR":
                EjoyUtils.clearData(j, chunk);
                break;
            case "LUA_ADAPTER_OUTPUT":
                SDKCall.getIntance().onLuaAdapterOutput(j.optString("message"));
                break;
            case "UPDATE_BADGE_CONFIG":
                // Passes the original JSON text rather than the parsed object, so the badge tree
                // is rebuilt from exactly what Lua sent.
                BadgeManager.instance().refreshTree(_json);
                break;
            default:
                // Every type not listed above, including unknown ones, is passed on; unknown types
                // are logged from uiInvoke after the UI-thread hop.
                uiInvoke(call_type, j, chunk);
        }
    }

    /**
     * Delivers an async result on ASYNC_CALL with the request's cbid as the event number; j must
     * be non-null because it is converted to a string.
     */
    public static void onAsyncCallResponse(int cbid, JSONObject j, byte[] chunk) {
        sendEventToLua("ASYNC_CALL", cbid, j, chunk);
    }

    /**
     * Converts the JSON to text before passing it on, so later changes to j do not affect what Lua
     * receives.
     */
    public static void sendEventToLua(String eventName, int event, JSONObject j, byte[] chunk) {
        String jsonStr = j.toString();
        EjoySDK.getInstance().onLuaCallback(eventName, event, jsonStr, chunk);
    }

    /**
     * Same as sendEventToLua with the event name fixed to GPB_EVENT.
     */
    public static void sendGooglePlayBillingEvent(int event, JSONObject j, byte[] chunk) {
        String jsonStr = j.toString();
        EjoySDK.getInstance().onLuaCallback("GPB_EVENT", event, jsonStr, chunk);
    }

    public static void sendWebViewEvent(int event, JSONObject j, byte[] chunk) {
        sendEventToLua("WEBVIEW_EVENT", event, j, chunk);
    }

    /**
     * Returns the result as a string: JSONObject results become compact JSON, booleans "true" or
     * "false", numbers their decimal text. It returns null when the payload fails to parse, the
     * type is unknown, or the case sets no value, for example the monitor start and stop cases.
     */
    public static String sync_call(String call_type, String _json, byte[] chunk) {
        JSONObject j;
        try {
            j = new JSONObject(_json);
        } catch (JSONException e) {
            Log.d("ejoysdk", "sync call json error " + _json);
            return null;
        }
        // Stays null for command-style cases, which makes the method return null rather than an
        // empty string.
        Object retValue = null;
        switch (call_type) {
            case "SYSINFO_DEVICE_ANDROID_ID":
                retValue = EjoySysinfo.getDeviceWithAndroidId(j, chunk);
                break;
            case "SYSINFO_DEVICE_ID":
                retValue = EjoySysinfo.deviceId();
                break;
            case "UNISDK_SYNC_CALL":
                Log.d("UNISDK_SYNC_CALL",_json);
                retValue = unisdkSyncCall(j, chunk);
                break;
            case "SYSINFO_BATTERY":
                retValue = EjoySysinfo.getBattery();
                break;
            case "SYSINFO_NETWORK_TYPE":
                retValue = EjoySysinfo.getNetworkType();
                break;
            case "SYSINFO_NETWORK_TYPE_NAME":
                retValue = EjoySysinfo.getNetworkTypeName();
                break;
            case "SYSINFO_NETWORK_CURRENT_STATE":
                // Falls back to 0 when EjoySDK has no network info object, so the caller always
                // gets a number here.
                EjoyNetworkInfo ejoyNetworkInfo = EjoySDK.getInstance().getNetworkCurrentState();
                if (ejoyNetworkInfo != null) {
                    retValue = ejoyNetworkInfo.getNetStatus().getValue();
                } else {
                    retValue = 0;
                }
                break;
            // Command-only cases leave retValue null, so the caller receives null even when the
            // command succeeded.
            case "SYSINFO_NETWORK_MONITOR_START":
                EjoySDK.getInstance().networkMonitorStart();
                break;
            case "SYSINFO_NETWORK_MONITOR_STOP":
                EjoySDK.getInstance().networkMonitorStop();
                break;
            case "SYSINFO_SCREEN":
                retValue = EjoySysinfo.getScreen(j, chunk);
                break;
            case "ACT_SENSOR_SHAKE_REGISTER":
                // Shake registration needs the current Activity, which it reads at call time.
                Activity activity = EjoySDK.getInstance().getCtx();
                EjoyShakeManager.getInstance().startMotionShake(activity,j);
                break;
            case "SYSINFO_CPU_START_MONITOR":
                EjoyDeviceInfo.getInstance().startCpuMonitor();
                break;
            case "SYSINFO_CPU_STOP_MONITOR":
                EjoyDeviceInfo.getInstance().stopCpuMonitor();
                break;
            case "SYSINFO_CPU_MONITOR_ENABLE":
                retValue = EjoyDeviceInfo.getInstance().getMonitorEnable();
                break;
            case "ACT_SENSOR_SHAKE_UNREGISTER":
                EjoyShakeManager.getInstance().stopMotionShake();
                break;
            case "SYSINFO_MEMORY":
                retValue = EjoySysinfo.getMemory(EjoySDK.getInstance().getCtx());
                break;
            case "SYSINFO_STORAGE":
                retValue = EjoySysinfo.getStorage(EjoySDK.getInstance().getCtx());
                break;
            case "GET_STORAGE_INFO":
                retValue = EjoySysinfo.getStorageInfo(EjoySDK.getInstance().getCtx());
                break;
            case "KILL_APP":
                // Ends the current process; the empty string is returned only if execution
                // continues past the kill call.
                android.os.Process.killProcess(android.os.Process.myPid());
                return "";
            case "SYSINFO_OPENGL":
                retValue = EjoySysinfo.getOpenGLInfo(j, chunk);
                break;
            case "SYSINFO_APP_NAME":
                retValue = EjoySysinfo.getAppName();
                break;
            case "SYSINFO_APP_VERSION_CODE":
                retValue = EjoySysinfo.getAppVersionCode();
                break;
            case "SYSINFO_APP_VERSION_NAME":
                retValue = EjoySysinfo.getAppVersionName();
                break;
            case "SYSINFO_OS_VERSION":
                retValue = EjoySysinfo.getOSVersion();
                break;
            case "SYSINFO_MODEL":
                retValue = EjoySysinfo.getModel();
                break;
            case "SYSINFO_PACKAGE_NAME":
                retValue = EjoySysinfo.getPackageName();
                break;
            case "SYSINFO_BRAND":
                retValue = EjoySysinfo.getBrand();
                break;
            case "SYSINFO_STATIC_LIST":
                retValue = EjoySysinfo.getDeviceStaticInfo();
                break;
            case "SYSINFO_WIFI_INFO":
                retValue = EjoySysinfo.getWifiInfo();
                break;
            case "SYSINFO_MOBILE_INFO":
                retValue = EjoySysinfo.getMobileInfo();
                break;
            case "SYSINFO_VPN_CONNECTED":
                retValue = EjoySysinfo.isVPNConnected();
                break;
            case "SET_BRIGHTNESS":
                EjoySysinfo.setAppBrightness(EjoySDK.getInstance().getCtx(),j);
                break;
            case "RESET_BRIGHTNESS":
                EjoySysinfo.resetBrightness(EjoySDK.getInstance().getCtx());
                break;
            case "GET_BRIGHTNESS":
                retValue = EjoySysinfo.getAppBrightness(EjoySDK.getInstance().getCtx());
                break;
            case "VIBRATE":
                EjoyVibratorManager.getInstance().vibrate(j);
                break;
            case "SUPPORT_VIBRATE":
                retValue = EjoyVibratorManager.getInstance().support();
                break;
            case "ACT_SENSOR_SET_THRESHOLD":
                EjoyShakeManager.getInstance().setTimeThreshold(j);
                break;
            case "SYSINFO_CAN_OPEN_URL":
                retValue = EjoySysinfo.canOpenUrl(j);
                break;
            case "MODAL_CLOSE":
                EjoyModal.close();
                break;
            case "GET_LAST_OPENURL_DATA":
                // toResultJson wraps bare values so that strings and nulls still reach Lua as a
                // JSON object, for example {"value":"abc"}.
                retValue = toResultJson(EjoySDK.getInstance().getLastOpenUrlData());
                break;
            case "GET_CUTOUT_INFO":
                retValue = toResultJson(EjoySysinfo.getCutoutInfo());
                break;
            case "GET_GOOGLE_ADVERTISING_ID":
                retValue = toResultJson(EjoySysinfo.getGoogleAdvertisingId());
                break;
            case "GET_SDK_VERSION_NAME":
                retValue = toResultJson(getSDKVersionName(j));
                break;
            case "ADD_LOCAL_NOTIFICATION":
                retValue = LocalNotificationManager.addLocalNotification(EjoySDK.getInstance().getCtx(), j);
                break;
            case "ADD_LOCAL_PROGRESS_NOTIFICATION":
                retValue = LocalNotificationManager.addOrUpdateProgressBarNotification(EjoySDK.getInstance().getCtx(), j);
                break;
            case "UPDATE_LOCAL_PROGRESS_NOTIFICATION":
                retValue = LocalNotificationManager.postUpdateProgressBarNotification(j);
                break;
            case "SETUP_PASSIVE_MODE_PROGRESS_NOTI_PRESENTER_INFO":
                retValue = LocalNotificationManager.setupPassiveModeNotificationPresenterInfo(EjoySDK.getInstance().getCtx(), j);
                break;
            case "GET_EXT_STG_DIR":
                Log.d("GET_EXT_STG_DIR",_json);
                retValue = EjoyUtils.get_ext_stg_dir(EjoySDK.getInstance().getCtx());
                break;
            case "GET_SYS_PATHS":
                Log.d("GET_SYS_PATHS",_json);
                retValue = EjoyUtils.get_sys_paths(EjoySDK.getInstance().getCtx());
                break;
            case "GET_DATA_DIR":
                retValue = EjoyUtils.getDataPath(EjoySDK.getInstance().getCtx());
                break;
            case "HAS_PKG_INSTALLED":
                // optString yields an empty package name when "pkgName" is missing, so the lookup
                // still runs rather than failing.
                String pkgName = j.optString("pkgName");
                retValue = EjoySysinfo.hasPkgInstalled(EjoySDK.getInstance().getCtx(), pkgName);
                break;
            case "COPY_CLIPBOARD":
                retValue = EjoyUtils.copyToClipboard(j);
                break;
            case "CAN_RESOLVE_ACTIVITY":
                retValue = EjoySysinfo.canResolveActivity(EjoySDK.getInstance().getCtx(), j);
                break;
            // Both types return an empty JSON object, so the caller receives the string "{}".
            case "SUPPORT_SAVE_TO_ALBUM":
            case "SUPPORT_COMPLIANCE_CHECK":
                retValue = new JSONObject();
                break;
            case "GET_REQUESTED_PERMISSIONS": {
                // The permission array is turned into a list and then a JSON array before
                // wrapping, giving {"value":[...]}.
                String[] permissions = EjoyUtils.getRequestedPermissions();
                retValue = toResultJson(new JSONArray(Arrays.asList(permissions)));
                break;
            }
            case "FILE_DELETE": {
                // A missing "path" becomes an empty string, and the reply is {"succ": true|false}.
                String path = j.optString("path", "");
                boolean succ = FileUtils.delete(path);
                JSONObject result = new JSONObject();
                JsonUtil.pubObject(result, "succ", succ);
                retValue = result;
                break;
            }
            case "FILE_COPY": {
                // Missing paths default to empty strings and need_override defaults to false; the
                // reply copies succ, code and msg from ResultInfo.
                String srcPath = j.optString("src_path", "");
                String dstPath = j.optString("dst_path", "");
                boolean needOverride = j.optBoolean("need_override", false);
                ResultInfo resultInfo = FileUtil.copyFileOrDir(srcPath, dstPath, needOverride);

                JSONObject result = new JSONObject();
                JsonUtil.pubObject(result, "succ", resultInfo.succ);
                JsonUtil.pubObject(result, "code", resultInfo.code);
                JsonUtil.pubObject(result, "msg", resultInfo.msg);
                retValue = result;
                break;
            }
            case "GET_UUID":
                retValue = toResultJson(EjoySysinfo.getUuid());
                break;
            case "IS_AUDIO_MUTE_LISTEN_OPEN":
                // Returned as a plain boolean, so the caller gets "true" or "false" rather than a
                // wrapped object.
                boolean isOpen = AudioMuteManager.getInstance().isListenOpen();
                retValue = isOpen;
                break;
            case "START_LISTEN_AUDIO_MUTE_INFO":
                AudioMuteManager.getInstance().startListen();
                break;
            case "STOP_LISTEN_AUDIO_MUTE_INFO":
                AudioMuteManager.getInstance().stopListen();
                break;
            case "SYSINFO_AUDIO_MUTE_INFO":
                retValue = AudioMuteManager.getInstance().getMuteInfo();
                break;
            case "FLUSH_LOG":
                EjoyLog.flush();
                break;
            case "SCROLL_LOG_FILE":
                EjoyLog.scrollFileName();
                break;
            case "SUPPORT_APP_REVIEWS":
                retValue = EjoyUtils.isSupportedAppReviews();
                break;
            case "GET_SUPPORT_FUNCTIONS":
                // Gives the feature-flag object built by getSupportFunctions as JSON text.
                retValue = getSupportFunctions();
                break;
            case "SYSINFO_LAUNCH_TIME":
                retValue = EjoySDK.getInstance().launchTime;
                break;
            case "SYSINFO_LAUNCH_BATTERY":
                retValue = EjoySDK.getInstance().launchBatteryInfo.convertJsonObj();
                break;
            case "GET_LUA_RES_LOCATION":
                retValue = EjoyRes.getLuaResLocation();
                break;
            case "GET_SDK_INFOS":
                retValue = SDKProxy.getInstance().getSDKInfos();
                break;
            // The case string is spelled UPATE_CUTOUT_INFO, and callers must use that exact
            // spelling.
            case "UPATE_CUTOUT_INFO":
                EjoySysinfo.setManualCutoutInfo(j);
                break;
            case "OPEN_PERMISSION_COMMON_SETTING":
                // Both permission-setting cases wrap the boolean outcome, giving {"value":true} or
                // {"value":false}.
                boolean succ = GrantManager.gotoCommonPermissionSettings(EjoySDK.getInstance().getCtx());
                retValue = toResultJson(succ);
                break;
            case "OPEN_PERMISSION_SETTING":
                boolean succ2 = GrantManager.gotoPermissionSetting(EjoySDK.getInstance().getCtx(), j);
                retValue = toResultJson(succ2);
                break;
            // These capability queries need no device check and return {"value":true} for each of
            // the four types.
            case "IS_SUPPORT_HANDLING_BRIGHTNESS":
            case "IS_SUPPORT_HANDLING_VIBRATE":
            case "IS_SUPPORT_HANDLING_FILE_CACHE":
            case "IS_SUPPORT_HARDWARE_INFO":
                retValue = toResultJson(true);
                break;
            case "GET_OAID":
                retValue = toResultJson(EjoySysinfo.getOAID());
                break;
            case "IS_EJOYSDK_DEBUGABLE":
                retValue = EjoyLog.ejoysdkDebuggable;
                break;
            case "WEBVIEW_OPERATOR":
                // Synchronous operator that returns a value; uiInvoke has a WEBVIEW_OPERATOR case
                // too, reached through invoke, which returns nothing and runs on the UI thread.
                retValue = EjoyWebView.operator(j);
                break;
            case "IS_SENSOR_SHAKE_SUPPORT":
                retValue = EjoyShakeManager.getInstance().checkSupportShake(EjoySDK.getInstance().getCtx());
                break;
            case "GET_UTDID":
                retValue = toResultJson(EjoySysinfo.getUtdid());
                break;
            case "FLOATER":
                // Synchronous two-argument overload returning a value; async_call's FLOATER case
                // passes a callback id instead.
                retValue = FloatBrowserOpener.operate(j, chunk);
                break;
            case "FILE_IS_DIRECTORY":
                retValue = FileUtil.isDirectory(j);
                break;
            case "GET_MANIFEST_META_DATA":
                retValue = EjoyUtils.getMetaData(j);
                break;
            case "GET_SYSTEM_PROPERTIES":
                retValue = EjoySysinfo.getSystemProperties(j);
                break;
            case "KEYSTORE_GET":
                retValue = EjoyUtils.getKey(j, chunk);
                break;
            case "WEBVIEW_IS_OPENED":
                retValue = EjoyWebView.isOpened(j, chunk);
                break;
            case "UNISDK_GET_ABILITY":
                retValue = unisdkAbility(j, chunk);
                break;
            case "MEDIA_RECORD_DIR":
                Log.d("MEDIA_RECORD_DIR",_json);
                retValue = EJoyMedia.get_record_dir();
                break;
            case "SET_SIMULATOR_FLAG":
                SimulatorUtil.setSimulatorFlagByLua(j);
                break;
            case "IS_SIMULATOR_BY_C_NATIVE":
                retValue = SimulatorUtil.isSimulatorByCNative();
                break;
            case "GET_FILE_MD5":
                // A missing "path" gives an empty path, which is still handed to new File before
                // hashing.
                String filePath = j.optString("path");
                retValue = toResultJson(FileUtil.md5(new File(filePath)));
                break;
            case "MAKE_DIRS":
                retValue = EjoyUtils.makeDir(j);
                break;
            default:
                Log.d("ejoysdk", "sync call type " + call_type + " not found");
        }
        // Every result type is serialised through toString, so Lua always receives text or null.
        if (retValue != null) {
            return retValue.toString();
        }
        return null;
    }

    /**
     * Lets the caller pull the next queued callback action; it returns whatever EjoySDK.pollAction
     * yields, including when nothing is pending.
     */
    public static EjoySDK.LuaCallbackAction tick() {
        return EjoySDK.getInstance().pollAction();
    }


    // Wraps a plain result as {"value": result}
    private static JSONObject toResultJson(Object result){
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null result yields "{}"; any put
        // failure is printed and the object is returned without the key.
        try {
            jsonObject.put("value", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Runs UI-facing commands from invoke. The work is wrapped in a Runnable so that every case
     * here touches views, dialogs and SDK login flows on the main thread.
     */
    private static void uiInvoke(final String call_type, final JSONObject j, final byte[] chunk) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Guards against a null payload when logging, although invoke passes only parsed,
                // non-null objects.
                LogUtil.d(TAG, "uiInvoke received, call_type:" + call_type + " params:" + (j != null ? j.toString() : ""));
                switch (call_type) {
                    case "LOADING_SHOW":
                        EjoyLoading.show(j);
                        break;
                    case "LOADING_DISMISS":
                        EjoyLoading.dismiss();
                        break;
                    // The unisdk cases read their fields from j when the runnable runs, so the
                    // object must not be changed by the caller after invoke returns.
                    case "UNISDK_INIT":
                        unisdkInit(j, chunk);
                        break;
                    case "UNISDK_LOGIN":
                        unisdkLogin(j, chunk);
                        break;
                    case "UNISDK_LOGOUT":
                        unisdkLogout(j, chunk);
                        break;
                    case "UNISDK_PAY":
                        unisdkPay(j, chunk);
                        break;
                    case "UNISDK_SET_PLAYER_INFO":
                        unisdkSetPlayerInfo(j, chunk);
                        break;
                    case "UNISDK_CAST":
                        unisdkCast(j, chunk);
                        break;
                    case "UNISDK_EXIT":
                        unisdkExit(j, chunk);
                        break;
                    case "TOAST_OPEN":
                        EjoyToast.open(j, chunk);
                        break;
                    case "SYSINFO_OPEN_URL":
                        EjoySysinfo.openUrl(j, chunk);
                        break;
                    case "WEBVIEW_OPEN":
                        EjoyWebView.open(j, chunk);
                        break;
                    case "WEBVIEW_CLOSE":
                        EjoyWebView.close(j, chunk);
                        break;
                    case "REMOVE_LOCAL_NOTIFICATION":
                        LocalNotificationManager.removeLocalNotification(EjoySDK.getInstance().getCtx(), j);
                        break;
                    case "STOP_FOREGROUND_SERVICE":
                        LocalNotificationManager.stopForeground(EjoySDK.getInstance().getCtx(), j);
                        break;
                    case "LOCAL_NOTIFICATION_INIT":
                        LocalNotificationManager.onLuaInitFinish();
                        break;
                    case "SHOW_QRCODE":
                        QRCodeUtil.showQRCode(j);
                        break;
                    case "WEBVIEW_CALLBACK_JS":
                        WebViewChannel.instance().callbackJS(j);
                        break;
                    case "WEBVIEW_CALL_JS":
                        EjoyWebView.callJS(j);
                        break;
                    case "SEND_BROADCAST":
                        BroadcastManager.getInstance().sendBroadcast(j);
                        break;
                    case "WEBVIEW_OPERATOR":
                        EjoyWebView.invokeOperator(j);
                        break;
                    default:
                        // Unknown types are only logged here; nothing is reported back to Lua.
                        Log.d("ejoysdk", "invoke type " + call_type + "not found");
                        break;
                }
            }
        };
        // Needs a current Activity from EjoySDK; runOnUiThread runs immediately when already on
        // the UI thread and otherwise queues the runnable.
        EjoySDK.getInstance().getCtx().runOnUiThread(runnable);
    }

    private static void unisdkInit(JSONObject j, byte[] chunk) {
        // A null payload or a missing "params" passes null on, so initialisation can proceed
        // without parameters.
        JSONObject params = j != null ? j.optJSONObject("params") : null;
        EjoySDK.getInstance().initUnisdk(params);
    }

    private static void unisdkLogin(JSONObject j, byte[] chunk) {
        // Needs string "channel" and object "params"; if either is missing, getString or
        // getJSONObject throws, and login is skipped with only a printed stack trace.
        try {
            String channel = j.getString("channel");
            JSONObject params = j.getJSONObject("params");
            EjoySDK.getInstance().login(channel, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a one-way call to an adapter. Example: {"channel":"c","type":"t","k":1} sends type
     * t to channel c with payload {"k":1}; if either routing key is missing, nothing is sent and
     * nothing is logged.
     */
    private static void unisdkCast(JSONObject j, byte[] chunk) {
        try {
            String channel = j.getString("channel");
            String type = j.getString("type");
            // The routing keys are removed from the caller's object itself, so the adapter sees
            // only its own parameters and j is changed after this call.
            j.remove("channel");
            j.remove("type");
            SDKProxy.getInstance().jsonCast(channel, type, j.toString(), chunk);
        } catch (JSONException e) {
        }
    }

    /**
     * Same routing as unisdkCast, but the cbid travels with the call so the adapter can answer
     * through onUnisdkAsyncCallback.
     */
    private static void unisdkAsyncCall(int cbid, JSONObject j, byte[] chunk) {
        try {
            String channel = j.getString("channel");
            String type = j.getString("type");
            j.remove("channel");
            j.remove("type");
            SDKProxy.getInstance().jsonAsyncCall(channel, type, cbid, j.toString(), chunk);
        } catch (JSONException e) {
        }
    }

    /**
     * Asks an adapter for an immediate answer. It returns the adapter's JSON reply parsed into an
     * object, or null when routing keys are missing, the adapter returns null, or the reply is not
     * valid JSON.
     */
    private static JSONObject unisdkSyncCall(JSONObject j, byte[] chunk) {
        try {
            String channel = j.getString("channel");
            String type = j.getString("type");
            j.remove("channel");
            j.remove("type");
            String jret = SDKProxy.getInstance().jsonSyncCall(channel, type, j.toString(), chunk);
            // A null reply from the adapter skips parsing and ends in the null return below.
            if (jret != null) {
                return new JSONObject(jret);
            }
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Lists the adapters that offer a named ability as {"sdks":[...]}, with an empty array when
     * the proxy returns null or no names.
     */
    private static JSONObject unisdkAbility(JSONObject j, byte[] chunk) {
        JSONObject jret = new JSONObject();
        try {
            String ability = j.getString("ability");
            ArrayList<String> sdks = SDKProxy.getInstance().getSDKByAbility(ability);
            JSONArray arr = new JSONArray();
            if (sdks != null) {
                for (String sdk : sdks) {
                    arr.put(sdk);
                }
            }
            // If "ability" is missing, getString throws before this put, so the caller gets an
            // empty object instead of an empty list.
            jret.put("sdks", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jret;
    }

    /**
     * Requires a "channel" string; without one, logout is skipped and only a stack trace is
     * printed.
     */
    private static void unisdkLogout(JSONObject j, byte[] chunk) {
        try {
            String channel = j.getString("channel");
            EjoySDK.getInstance().logout(channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a "channel" string; without one, the exit request is dropped without any log.
     */
    private static void unisdkExit(JSONObject j, byte[] chunk) {
        try {
            String channel = j.getString("channel");
            EjoySDK.getInstance().exit(channel);
        } catch (JSONException e) {
        }
    }

    /**
     * Needs "channel", "orderId" and an object "params"; if any is absent, the payment is not
     * started and only a stack trace records it.
     */
    private static void unisdkPay(JSONObject j, byte[] chunk) {
        try {
            String channel = j.getString("channel");
            String orderId = j.getString("orderId");
            JSONObject params = j.getJSONObject("params");
            EjoySDK.getInstance().pay(channel, orderId, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs "channel", "type" and an object "params"; if any is absent, the player info is dropped
     * without a log.
     */
    private static void unisdkSetPlayerInfo(JSONObject j, byte[] chunk) {
        try {
            String channel = j.getString("channel");
            String type = j.getString("type");
            JSONObject params = j.getJSONObject("params");
            EjoySDK.getInstance().setPlayerInfo(channel, type, params);
        } catch (JSONException e) {
        }
    }

    /**
     * Converts an adapter event into a Lua callback on UNISDK_EVENT. The event type is translated
     * to its numeric code through unisdkEvents, for example "logout" becomes 2, and the params
     * object is passed as an object rather than serialised text.
     */
    @Override
    void onUnisdkEvent(String channel, String eventType, JSONObject params, byte[] chunk) {
        LogUtil.i(TAG + " onUnisdkEvent channel: " + channel + " ,type: " + eventType + ", params: " + params.toString());
        // The lookup result is unboxed to int, so eventType is expected to be one of the six keys
        // registered in init.
        int lAction = unisdkEvents.get(eventType);
        EjoySDK.getInstance().onLuaCallback(UNISDK_EVENT, lAction, params, chunk);
    }

    /**
     * Completes a request sent through unisdkAsyncCall: the string callback id is parsed back to
     * an int and sent on ASYNC_CALL, the same event that native async results use, so Lua handles
     * both alike.
     */
    @Override
    void onUnisdkAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk) {
        // Integer.valueOf requires callbackId to be a decimal integer string, for example "42";
        // anything else throws NumberFormatException.
        EjoySDK.getInstance().onLuaCallback("ASYNC_CALL", Integer.valueOf(callbackId), params, chunk);
    }

    /**
     * These two generic Call hooks have empty bodies here, so events and async callbacks arriving
     * through them are not forwarded to Lua.
     */
    @Override
    void onEvent(String channel, String type, JSONObject params, byte[] chunk) {
    }

    @Override
    void onAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk) {
    }

    /**
     * Returns a version string for the named SDK, or an empty string when the name is empty,
     * unknown, or its lookup fails.
     */
    private static String getSDKVersionName(JSONObject j) {
        // optString returns "" for a missing "name", so an absent name and a null payload both end
        // with an empty version.
        String sdkName = j != null ? j.optString("name") : "";
        String sdkVersionName = "";
        if (!TextUtils.isEmpty(sdkName)) {
            if ("EJOYSDK".equals(sdkName)) {
                // The SDK's own version is a fixed string in this method, so it must be edited
                // here whenever that version changes.
                sdkVersionName = "2.10.31";
            } else if (SDK_NAME_UNITY_SDK.equals(sdkName)) {
                try {
                    // Reads the static VERSION_NAME field by reflection, so this class compiles
                    // without the other module; get(null) works because the field is static.
                    String unitySdkPath = "com.torbenix.unitysdk.BuildConfig";
                    Class<?> unitySdkClass = Class.forName(unitySdkPath);
                    Object sdkVersionObj = unitySdkClass.getField("VERSION_NAME").get(null);
                    sdkVersionName = String.valueOf(sdkVersionObj);
                } catch (ClassNotFoundException e) {
                    LogUtil.e(TAG, e.getMessage());
                } catch (NoSuchFieldException e) {
                    LogUtil.e(TAG, e.getMessage());
                } catch (IllegalAccessException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            } else {
                // Any other name is looked up as a registered adapter; an unknown adapter leaves
                // the version empty.
                SDKProxyInterface sdkProxyInterface = SDKProxy.getInstance().getSDKAdatper(sdkName);
                if (sdkProxyInterface != null) {
                    sdkVersionName = sdkProxyInterface.getSDKVersionName();
                }
            }
        }
        return sdkVersionName;
    }

    /**
     * Builds a flag object that tells Lua which newer native features this build provides; every
     * key is set to true, and a new feature needs a new key added here.
     */
    private static JSONObject getSupportFunctions() {
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "http_stop", true);
        JsonUtil.pubObject(result, "make_dirs", true);
        JsonUtil.pubObject(result, "http_download_range_v2", true);
        JsonUtil.pubObject(result, "notification_permission", true);
        JsonUtil.pubObject(result, "download_single_pool", true);
        JsonUtil.pubObject(result, "open_common_setting", true);
        JsonUtil.pubObject(result, "add_calendar_event", true);
        JsonUtil.pubObject(result, "get_google_purchase_items", true);
        JsonUtil.pubObject(result, "get_brightness", true);
        JsonUtil.pubObject(result, "set_brightness", true);
        JsonUtil.pubObject(result, "reset_brightness", true);
        JsonUtil.pubObject(result, "vibrate", true);
        JsonUtil.pubObject(result, "is_vibrate_support", true);
        JsonUtil.pubObject(result, "register_shake", true);
        JsonUtil.pubObject(result, "unregister_shake", true);
        JsonUtil.pubObject(result, "is_shake_support", true);
        JsonUtil.pubObject(result, "get_screen_refresh_rate", true);
        JsonUtil.pubObject(result, "get_system_properties", true);
        JsonUtil.pubObject(result, "http_batch_stop", true);
        JsonUtil.pubObject(result, "support_progress_notification_native_only", true);
        JsonUtil.pubObject(result, "batch_file_operation", true);
        JsonUtil.pubObject(result, "file_dir_operation", true);
        JsonUtil.pubObject(result, "timer_float_interval", true);
        return result;
    }

    /**
     * Receives adapter output for a JavaScript side; it stays null until setHandler is called, and
     * output is then only passed to the parent class.
     */
    JSHandler handler;

    /**
     * Runs the parent class's handling first, then mirrors the same message to JavaScript when a
     * handler is set.
     */
    @Override
    void onLuaAdapterOutput(String message) {
        super.onLuaAdapterOutput(message);
        if (handler != null) {
            handler.sendToJS(message);
        }
    }

    /**
     * Pushes a message into Lua on LUA_CALL_EVENT with code EVENT_LUA_B64_INVOKE; the message is
     * passed unchanged and no chunk is attached.
     */
    public void dispatchLuaMessage(String message) {
        EjoySDK.getInstance().onLuaCallback(LUA_EVENT, EVENT_LUA_B64_INVOKE, message, null);
    }

    /**
     * Replaces any earlier handler, and passing null stops the JavaScript mirroring in
     * onLuaAdapterOutput.
     */
    public void setHandler(JSHandler handler) {
        this.handler = handler;
    }
}
