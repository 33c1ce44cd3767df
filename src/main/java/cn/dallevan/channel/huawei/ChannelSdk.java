/*
 * Connects the base channel lifecycle (init, login, pay, logout, exit, role data) to the HMS game,
 * account, in-app purchase, analytics and update clients. channelInit first resolves a sub-channel
 * id from a cached preference or a content provider, then requires the screenType meta-data before
 * it initialises the HMS apps client; on success initSuccessLast sets up analytics, the trial
 * callback, the floating window, a pending-purchase query and an update check. Login tries silent
 * sign-in, falls back to a sign-in activity, then fills the shared mLoginEx with player and
 * real-name data before channelLoginSuccess. Payment keeps the order's params in mPayParams, opens
 * the purchase page, and finishes in onActivityResult by verifying and delivering the purchase.
 * Both the manual sign-in and the purchase page report back only through onActivityResult, so the
 * host must forward those results here.
 */
package cn.dallevan.channel.huawei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.adapter.InitState;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.proguard.KeepMe;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.base.utils.zipcomment.ZipPackInfoHelper;
import cn.dallevan.channel.huawei.bean.Product;
import cn.dallevan.channel.huawei.bean.RoleData;
import cn.dallevan.channel.huawei.channelutils.ErrorUtils;
import cn.dallevan.channel.huawei.channelutils.InnerCallback;
import cn.dallevan.channel.huawei.impl.BaseChannelImpl;
import cn.dallevan.channel.huawei.impl.ChannelEvent;
import cn.dallevan.channel.huawei.impl.GameEvents;
import cn.dallevan.channel.huawei.impl.IapApiCallback;
import cn.dallevan.channel.huawei.impl.IapQuery;
import cn.dallevan.channel.huawei.impl.IapRequestHelper;
import cn.dallevan.channel.huawei.login.CheckLoginEx;
import cn.dallevan.channel.huawei.login.SignInCenter;

import com.huawei.agconnect.common.network.AccessNetworkManager;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.AppPlayerInfo;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
*华为渠道
**/
@KeepMe
public class ChannelSdk extends BaseChannelImpl {

    protected static final String TAG = "huawei";

    // 支付相关常量
    private static final int PRODUCT_TYPE_CONSUMABLE = 1;
    /**
     * Caller-side values of payProductType: channelPay turns SUBSCRIPTION (2) into IAP type 2 and
     * every other value, CONSUMABLE (1) included, into IAP type 0.
     */
    private static final int PRODUCT_TYPE_SUBSCRIPTION = 2;

    // 请求码定义
    private static final int REQ_CODE_SIGN_IN_INTENT = 3000;
    /**
     * onActivityResult dispatches on these codes: 3000 marks the sign-in intent from signInManual
     * and 3001 the purchase page from channelPay. They must stay distinct from each other and from
     * any other request codes the host activity uses.
     */
    private static final int REQ_CODE_BUY = 3001;

    // sdk渠道
    private static final int SDK_CHANNEL_GAME = 3;
    private static final String SERVICE_CATALOG_GAME = "X6";

    /**
     * Params of the most recent channelPay. handlePayFailed and the purchase branch of
     * onActivityResult read them later. Each new channelPay replaces them, so only the latest
     * order is tracked, and they stay null until the first pay.
     */
    private SDKParams mPayParams;
    /**
     * Set only when initSuccessLast gets the analytics instance; while it is null the register and
     * purchase uploads skip analytics.
     */
    private HiAnalyticsInstance mHAInstance;
    private RoleData mRoleData;
    /**
     * One instance reused for every login: getCurrentPlayerAndRealNameInfo overwrites its fields
     * and hands this same object to the callbacks each time.
     */
    private CheckLoginEx mLoginEx = new CheckLoginEx();
    /**
     * Created lazily by getIapClient from the first activity it is given, then reused for queries,
     * purchase intents and result parsing.
     */
    private IapClient mIapClient;

    private static final String HUAWEI_SDK_VERSION_NAME = "6.1.0.300";

    public ChannelSdk(ISdk mySdk, IEventPublisher publisher) {
        super(mySdk, publisher);
        LogHelper.d("实例化："+TAG);
    }

    // 渠道初始化
    @Override
    protected void channelInit(final Activity activity, SDKParams params, String screenType) {

        // 取的二级渠道号
        tryGetHuaweiChannelInfo(activity);

        // 获取screenType
        try {
            // tryGetHuaweiChannelInfo has already run and swallows its own errors, so the
            // sub-channel id is handled even when init then stops for a missing screenType. Only
            // NameNotFoundException is caught around this lookup.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            screenType = appInfo.metaData.getString("cn.dallevan.screenType");
            LogHelper.d(TAG, "screenType:" + screenType);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // screenType comes only from the cn.dallevan.screenType meta-data, which replaces the
        // argument. When it is empty, init stops here: state goes back to NO_INIT, 20002 is
        // published, and the HMS client is never initialised.
        if (StringUtil.isEmpty(screenType)) {
            mInitState = InitState.NO_INIT;
            LogHelper.i(TAG, "Channel init failed: " + "渠道参数screenType为空");
            publish(20002, "渠道参数screenType为空");
            return;
        }

        LogHelper.i("游戏包名："+activity.getApplicationInfo().packageName);

        // HMS init is asynchronous: later, either the success listener or the failure listener
        // reports the outcome. The anti-addiction callback registered with it can fire at any time
        // after that.
        JosAppsClient appsClient = JosApps.getJosAppsClient(activity);
        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        ResourceLoaderUtil.setmContext(activity);
        appsClient.init(new AppParams(authParams, new AntiAddictionCallback() {

                    @Override
                    public void onExit() {
                        // The anti-addiction exit is reported as a logout through
                        // channelLogoutSuccess, using the activity captured at init.
                        Log.d(TAG, "anti addiction callback, return");
                        channelLogoutSuccess(activity);
                    }
                }))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Log.d(TAG, "init success..");
                        // Success is reported before initSuccessLast runs, so a failure in the
                        // analytics or purchase setup there does not turn init into a failure.
                        channelInitSuccess();
                        initSuccessLast(activity);

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 若初始化抛异常，则认为初始化失败
                Log.d(TAG, "init failure..");
                // ApiException codes 7400 and 7401 are reported through channelExitSuccess. Any
                // other ApiException fails init with its message and code joined with no
                // separator: message "x" with code 123 gives "x123". Other exceptions pass only
                // their message.
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    int rtnCode = apiException.getStatusCode();
                    String errMsg = apiException.getMessage();
                    if (rtnCode == 7401 || rtnCode == 7400) {
                        channelExitSuccess();
                    } else {
                        channelInitFailed(errMsg + rtnCode);
                    }
                } else {
                    String errMsg = e.getMessage();
                    channelInitFailed(errMsg);
                }
            }
        });
    }

    /**
     * Runs once HMS init has succeeded. Analytics goes first so mHAInstance is ready before any
     * login event; then the trial callback, the floating window, a query of pending purchases, and
     * last the update check.
     */
    private void initSuccessLast(Activity activity) {
        try {
            // Throwable is caught so that a failure in the analytics setup leaves mHAInstance null
            // without stopping the rest of initSuccessLast.
            if (canDebugLog()) {
                HiAnalyticsTools.enableLog();
            }

            Context context = activity.getApplicationContext();
            AccessNetworkManager.getInstance().setAccessNetwork(true);
            mHAInstance = HiAnalytics.getInstance(context);
            LogHelper.w(TAG, "HiAnalytics init succ");
        } catch (Throwable t) {
            LogHelper.w(TAG, "HiAnalytics failed " + t.getMessage());
        }

        // Registering mGameTrialProcess here is what lets its timeout and real-name callbacks
        // arrive. The activity's hashCode is recorded in ActivityLifeCycle next to the floating
        // window.
        Games.getPlayersClient(activity).setGameTrialProcess(mGameTrialProcess);
        Games.getBuoyClient(activity).showFloatWindow();
        ActivityLifeCycle.floatWindowActivityHashCode = activity.hashCode();

        // 查询满足初始化条件的未处理订单，包括已支付待发货、待补单、验签失败等
        IapQuery.beginQueryPurchases(getIapClient(activity));
        ChannelEvent.reportEvent(ChannelEvent.INIT_QUERY_PURCHASES);

        // The update check runs last; its result arrives later on UpdateCallBack.
        checkUpdate(activity);
    }

    /**
     * 检测升级信息
     *
     * @param activity
     */
    public void checkUpdate(Activity activity) {
        // The client checks for an update asynchronously and answers through UpdateCallBack, which
        // holds the activity only weakly.
        AppUpdateClient client = JosApps.getAppUpdateClient(activity);
        client.checkAppUpdate(activity, new UpdateCallBack(activity));
    }

    /**
     * Static, so it keeps no reference to ChannelSdk. The weak reference means a pending update
     * check does not keep the activity alive.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {

        private WeakReference<Activity> mActivityRef;

        private UpdateCallBack(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            // A null intent is ignored. Only an updatesdk_update_info extra of type ApkUpgradeInfo
            // leads to an update dialog; any other value is logged as a failed check.
            if (intent != null) {
                int status = intent.getIntExtra("status", 0);
                int rtnCode = intent.getIntExtra("failcause", 0);
                String rtnMessage = intent.getStringExtra("failreason");
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                LogHelper.w(TAG, "onUpdateInfo status:" + status + ", rtnCode:" + rtnCode + ", rtnMessage:" + rtnMessage);

                Activity activity = null;
                // The activity may have been collected while the check ran; then the dialog is
                // skipped and only a warning is logged.
                if (mActivityRef != null && mActivityRef.get() != null) {
                    activity = mActivityRef.get();
                }

                if (info instanceof ApkUpgradeInfo) {
                    LogHelper.d(TAG, "check update success");
                    if (activity != null) {
                        AppUpdateClient client = JosApps.getAppUpdateClient(activity);
                        client.showUpdateDialog(activity, (ApkUpgradeInfo) info, true);
                    } else {
                        LogHelper.w(TAG, "onUpdateInfo failed, activity is null");
                    }
                } else {
                    LogHelper.d(TAG, "check update failed");
                }
            }
        }

        /**
         * This callback and the two store-error callbacks below only log; nothing is reported to
         * the game and the check is not retried.
         */
        @Override
        public void onMarketInstallInfo(Intent intent) {
            Log.w("AppUpdateManager", "info not instanceof ApkUpgradeInfo");
            LogHelper.d(TAG, "check update failed");
        }

        @Override
        public void onMarketStoreError(int code) {
            LogHelper.d(TAG, "check update failed");
        }

        @Override
        public void onUpdateStoreError(int code) {
            LogHelper.d(TAG, "check update failed");
        }

    }

    /**
     * Lazily creates the shared IapClient. Later calls return the same client even when given a
     * different activity.
     */
    private IapClient getIapClient(Activity activity) {
        // 获取IapClient实例
        if (mIapClient == null) {
            mIapClient = Iap.getIapClient(activity);
        }
        return mIapClient;
    }

    /**
     * Reports a failed or cancelled purchase. For example, a returnCode equal to
     * ORDER_STATE_CANCEL calls channelPayCancelled with reason "code=" plus that value, while -1
     * first triggers the pending-purchase query and then channelPayFailed.
     */
    private void handlePayFailed(Activity activity, int returnCode, String errMsg) {
        Log.e(TAG, "createPurchaseIntent, returnCode: " + returnCode + ", errMsg:" + errMsg);
        // For an already-owned product or -1, the pending purchases are queried again and a
        // PAY_ERROR_QUERY_PURCHASES event carries the code and message. This happens in addition
        // to the failure report below, not instead of it.
        if (returnCode == OrderStatusCode.ORDER_PRODUCT_OWNED || returnCode == -1) {
            // 60051表示商品已购买，重新查询未处理订单
            IapQuery.beginQueryPurchases(getIapClient(activity));
            SDKParams params = new SDKParams();
            params.put(ChannelEvent.ERROR_CODE, returnCode);
            params.put(ChannelEvent.ERROR_MSG, errMsg);
            ChannelEvent.reportEvent(ChannelEvent.PAY_ERROR_QUERY_PURCHASES, params);
        }

        // With no pay params yet, nothing is reported to the game; only a warning is logged.
        if (mPayParams == null) {
            LogHelper.w(TAG, "handlePayFailed, payparams is null!");
            return;
        }

        String dsOrderId = mPayParams.get("dsOrderId", "");
        if (returnCode == OrderStatusCode.ORDER_STATE_CANCEL) {
            LogHelper.w(TAG, "channelPay cancelled, code:" + returnCode + ", errMsg:" + errMsg);
            channelPayCancelled(mPayParams, dsOrderId, "code=" + returnCode);
        } else  {
            LogHelper.w(TAG, "channelPay failed, code:" + returnCode + ", errMsg:" + errMsg);
            channelPayFailed(mPayParams, dsOrderId, "code=" + returnCode);
        }
    }

    /**
     * Starts a purchase: it saves params for the result handling, queries pending purchases,
     * creates the purchase intent, and opens the purchase page on success. dsOrderId and
     * payProductID default to "" when absent.
     */
    @Override
    protected void channelPay(final Activity activity, Product product,
                              final SDKParams params) throws Exception {
        mPayParams = params;
        final String dsOrderId = params.get("dsOrderId", "");
        String productId = params.get("payProductID", "");

        // The pending-purchase query is sent before each new purchase intent and reported as
        // PAY_QUERY_PURCHASES; the two calls run asynchronously and are not awaited.
        final IapClient mClient = getIapClient(activity);

        // 查询满足初始化条件的未处理订单，包括已支付待发货、待补单、验签失败等
        IapQuery.beginQueryPurchases(mClient);
        ChannelEvent.reportEvent(ChannelEvent.PAY_QUERY_PURCHASES);

        // 华为商品类型，0：消耗型；1：非消耗型；2：订阅型
        int huaweiProductType = 0;
        // Example: payProductType 2 gives huaweiProductType 2; a missing key defaults to 1 and,
        // like any other value, keeps 0.
        int productType = params.get("payProductType", PRODUCT_TYPE_CONSUMABLE);
        switch (productType) {
            case PRODUCT_TYPE_SUBSCRIPTION:
                huaweiProductType = 2;
                break;
            default:
                break;
        }

        // Asynchronous. The purchase page is opened with REQ_CODE_BUY, so the user's result comes
        // back through onActivityResult and not through this callback.
        IapRequestHelper.createPurchaseIntent(mClient, productId, dsOrderId, huaweiProductType, new IapApiCallback<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // A null result or status fails the pay with product.getOrderID() as the order id,
                // while handlePayFailed uses the dsOrderId from params.
                if (result == null) {
                    Log.e(TAG, "result is null");
                    channelPayFailed(params, product.getOrderID(), "result is null");
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    Log.e(TAG, "status is null");
                    channelPayFailed(params, product.getOrderID(), "status is null");
                    return;
                }
                // 拉起支付页面
                IapRequestHelper.startResolutionForResult(activity, status, REQ_CODE_BUY);
            }

            @Override
            public void onFail(Exception e) {
                // ErrorUtils turns the exception into a (code, message) pair, so handlePayFailed
                // can apply its owned-product and cancel rules.
                Pair<Integer, String> statusForException = ErrorUtils.getStatusForException(e);
                int returnCode = statusForException.first;
                String errMsg = statusForException.second;
                handlePayFailed(activity, returnCode, errMsg);
            }
        });
    }

    /**
     * Adds the SDK version to the order before the base pay flow runs.
     */
    @Override
    public void pay(final Activity activity, SDKParams params) {
        try {
            // sdk接入数据上报
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version", HUAWEI_SDK_VERSION_NAME);

            LogHelper.d(TAG, jsonObject.toString());
            params.put("clientOrderEx",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            // Placed in finally so the base pay runs even when building the JSON throws.
            super.pay(activity, params);
        }
    }

    /**
     * Shows a modal dialog that can only be closed through its logout button.
     */
    private void showReLoginDialog(final Activity activity, final String title,
                                   final String message) {
        // A null activity only logs; the dialog is never shown and logout is not triggered.
        if (activity == null) {
            LogHelper.w(TAG, "showReLoginDialog failed, activity is null!");
            return;
        }

        // Posting to the decor view builds and shows the dialog on the activity's UI thread,
        // whatever thread the HMS callback that asked for it ran on.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "showReLoginDialog begin show!");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Not cancelable, so back or an outside touch cannot close it; the single button
                // calls channelLogout and then dismisses.
                builder.setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                LogHelper.d(TAG, "click logout btn");
                                channelLogout(activity);
                                dialogInterface.dismiss();
                            }
                        }).create();
                builder.show();
            }
        });
    }

    // 检查当前华为账号是否与已登录的playerId一致，不一致则提示重新登录
    public void gameBegin(final Activity activity) {
        // Compares the stored player id with the player HMS now reports, and asks for a new login
        // when they differ. The activity is held weakly because the check is asynchronous.
        final WeakReference<Activity> actRef = new WeakReference<Activity>(activity);

        // 初始化阶段的playerId不为空，则表示初始化阶段已经登录了
        final String currentPlayerId = getCurrentLoginedPlayerId();
        // With no stored player id nothing is checked and no dialog can appear.
        if (!TextUtils.isEmpty(currentPlayerId)) {
            // 先验证playerId 是否与当前登录的playerId是同一个账号，如果不同，则认为发生了切换账号
            PlayersClientImpl playerClient = (PlayersClientImpl) Games.getPlayersClient(activity);
            // The cast requires Games.getPlayersClient to return PlayersClientImpl;
            // getCurrentPlayer then answers asynchronously.
            playerClient.getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            String playerId = player.getPlayerId();
                            // Example: stored id "A" and current id "B" show the switch-account
                            // dialog; equal ids do nothing.
                            if (!TextUtils.equals(currentPlayerId, playerId)) {
                                LogHelper.d(TAG, "gameBegin, account switched, now show switch account dialog");

                                Activity activity = actRef.get();
                                // 登录id不一致，必须显示Dialog
                                if (activity != null) {
                                    LogHelper.w(TAG, "gameBegin, now begin show switch dialog");
                                    showReLoginDialog(activity, "提示", "检测到账号切换，需要重新登录");
                                } else {
                                    LogHelper.w(TAG, "gameBegini, activity is null, now skip show switch dialog");
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            LogHelper.w(TAG, "switch from background to foreground, and get playerId failed");
                            // 根据错误码判断是否需要重新登录
                            Pair<Integer, String> statusForException = ErrorUtils.getStatusForException(e);
                            int code = statusForException.first;
                            // On failure, only status 7013 shows the dialog; every other failure
                            // code is just logged.
                            if (code == 7013) {
                                LogHelper.d(TAG, "gameBegin, account switched, now show switch account dialog");
                                Activity activity = actRef.get();
                                // 必须显示Dialog
                                if (activity != null) {
                                    LogHelper.w(TAG, "gameBegin, now begin show switch dialog");
                                    showReLoginDialog(activity, "提示", "检测到账号切换，需要重新登录");
                                } else {
                                    LogHelper.w(TAG, "gameBegini, activity is null, now skip show switch dialog");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Uses the same GameEvents instance that starts the session in
     * getCurrentPlayerAndRealNameInfo.
     */
    public void gameEnd(Activity activity) {
        mGameEvents.gameEnd(activity);
    }

    private Timer mGameExtraTimer = null;
    private GameEvents mGameEvents = new GameEvents();
    /**
     * Registered in initSuccessLast through setGameTrialProcess. A trial timeout only logs; the
     * real-name result drives the re-login prompt.
     */
    GameTrialProcess mGameTrialProcess = new GameTrialProcess() {
        @Override
        public void onTrialTimeout() {
            LogHelper.d(TAG, "onTrialTimeout received");
        }

        @Override
        public void onCheckRealNameResult(boolean isRealNameResult) {
            // 是否成功认证真实账号
            LogHelper.d(TAG, "onCheckRealNameResult finished:" + isRealNameResult);

            // 接入方需要退出到登录页面
            Activity activity = getActivity();
            // The dialog appears whatever isRealNameResult is. If getActivity returns null,
            // showReLoginDialog logs and shows nothing.
            showReLoginDialog(activity, "提示", "试玩时间到，需要重新登录");
        }
    };

    /**
     * Chains four asynchronous steps: fetch the game player, store its ids and signature in
     * mLoginEx, start a game session to get a transaction id, then use that id to fetch the
     * real-name data. Every failure after the first step goes through handleGameAntiInfoFailed.
     */
    public void getCurrentPlayerAndRealNameInfo(Activity activity,
                                                final InnerCallback<CheckLoginEx> callback) {
        PlayersClientImpl playerClient = (PlayersClientImpl) Games.getPlayersClient(activity);
        // Passing true to getGamePlayer is what supplies the access token, signature and sign
        // timestamp read below.
        playerClient.getGamePlayer(true)
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            String playerId = player.getPlayerId();
                            String openId = player.getOpenId();
                            String accessToken = player.getAccessToken();
                            String playerSign = player.getPlayerSign();
                            int playerLevel = player.getLevel();
                            LogHelper.d(TAG, "display:"+player.getDisplayName()+",playerId:" + playerId +
                                    ",playerLevel:" + player.getLevel() +
                                    ",timestamp:" + player.getSignTs() +
                                    ",playerSign:" + player.getPlayerSign() +
                                    ", openId: " + openId);

                            // SignInCenter receives the player id before the real-name steps, so
                            // it is set even if they later fail.
                            SignInCenter.get().setPlayerId(playerId);

                            // 返回给CP的结果
                            mLoginEx.mPlayerId = playerId;
                            // Overwrites the shared mLoginEx, which is also what
                            // handleGameAntiInfoFailed later hands to the callback.
                            mLoginEx.mOpenId = openId;
                            mLoginEx.mAccessToken = accessToken;
                            mLoginEx.mGameAuthSign = playerSign;
                            mLoginEx.mPlayerLevel = String.valueOf(playerLevel);
                            mLoginEx.mTs = player.getSignTs();

                            // 获取游戏游玩信息
                            Activity currentAct = getActivity();
                            // Uses the current activity from getActivity rather than the activity
                            // passed in, because that one may be gone by the time this callback
                            // runs.
                            mGameEvents.gameBeginAndGetTransactionId(
                                    currentAct, new InnerCallback<String>() {
                                        @Override
                                        public void onSucc(String transactionID) {
                                            LogHelper.d(TAG, "gameBeginAndGetTransactionId succ, transactionId:" + transactionID);
                                            // 使用transactionID来查询游戏玩家游戏信息
                                            Activity activity = getActivity();
                                            // The transaction id from the started session is the
                                            // key for getGamePlayExtra; an empty id fails at once
                                            // there with ERROR_PLAYER_ID_NULL.
                                            getGamePlayExtra(activity, transactionID, new InnerCallback<PlayerExtraInfo>() {
                                                @Override
                                                public void onSucc(PlayerExtraInfo playerExtraInfo) {
                                                    // A fresh RealNameInfo is created on every
                                                    // successful lookup, so no values carry over from an
                                                    // earlier login.
                                                    mLoginEx.realNameInfo = new CheckLoginEx.RealNameInfo();

                                                    // adult：1成年，2未成年；realNameStatus：1已实名，2未实名
                                                    if (playerExtraInfo.getIsRealName()) {
                                                        // Example: a real-name adult gives adult 1 and
                                                        // realNameStatus 1; a real-name minor gives adult 2
                                                        // and realNameStatus 1; a player without real name
                                                        // gets realNameStatus 2 and adult is left unset.
                                                        mLoginEx.realNameInfo.adult = playerExtraInfo.getIsAdult() ? 1 : 2;
                                                    } else {
                                                        mLoginEx.realNameInfo.realNameStatus = 0;
                                                    }
                                                    mLoginEx.realNameInfo.realNameStatus = playerExtraInfo.getIsRealName() ? 1 : 2;

                                                    // With a null callback the result stays only in
                                                    // mLoginEx.
                                                    if (callback != null) {
                                                        callback.onSucc(mLoginEx);
                                                    }
                                                    LogHelper.d(TAG, "realnameinfo, adult:" + mLoginEx.realNameInfo.adult + ", realnamestatus:" + mLoginEx.realNameInfo.realNameStatus);
                                                }

                                                @Override
                                                public void onFail(int errCode, String errMsg) {
                                                    LogHelper.w(TAG, "getGamePlayExtra failed, errCode:" + errCode + ", errMsg:" + errMsg);
                                                    // Failures of the extra-info lookup and of the
                                                    // session start both go through the same fallback
                                                    // rules.
                                                    handleGameAntiInfoFailed(callback, mLoginEx, errCode, errMsg);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(int errCode, String errMsg) {
                                            LogHelper.w(TAG, "gameBeginAndGetTransactionId fail, code:" + errCode + ", msg:" + errMsg);
                                            handleGameAntiInfoFailed(callback, mLoginEx, errCode, errMsg);
                                        }
                                    });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failure to fetch the player skips handleGameAntiInfoFailed, so
                            // none of its pass-through codes applies here.
                            Pair<Integer, String> statusForException = ErrorUtils.getStatusForException(e);
                            if (callback != null) {
                                callback.onFail(statusForException.first, statusForException.second);
                            }
                        }
                    });
    }

    /**
     * Decides whether a failed real-name lookup still lets the login succeed. The result depends
     * on errCode and, for 7002, on network availability.
     */
    private void handleGameAntiInfoFailed(InnerCallback<CheckLoginEx> callback, CheckLoginEx loginEx, int errCode, String errMsg) {
        // On 7023 the login still succeeds with the player data already stored. realNameInfo is
        // not touched here, so it keeps whatever value loginEx already holds.
        if (errCode == 7023) {
            LogHelper.d(TAG, "handleGameAntiInfoFailed It is recommended to check every 15 minutes.");
            if (callback != null) {
                callback.onSucc(loginEx);
            }
            return;
        }

        // && binds tighter than ||, so 7002 counts only while the network is available, while 7006
        // and 7022 always count. Example: 7002 offline falls through to onFail; 7006 offline
        // succeeds as an adult with real name.
        if (errCode == 7002
                && NetworkUtil.isNetworkAvailable()
                || errCode == 7006
                || errCode == 7022) {
            LogHelper.d(TAG, "handleGameAntiInfoFailed No additional user information was found and allow the player to enter the game");
            if (callback != null) {
                // The adult real-name default is assigned only when there is a callback to receive
                // it.
                loginEx.realNameInfo = CheckLoginEx.RealNameInfo.ADULT_REALNAME_INFO;
                callback.onSucc(loginEx);
            }
            return;
        }

        // 获取游玩信息失败
        if (callback != null) {
            LogHelper.d(TAG, "handleGameAntiInfoFailed code:" + errCode + ", errMsg:" + errMsg);
            // Any other code fails the login with the lookup's own code and message.
            callback.onFail(errCode, errMsg);
        }
    }


    /*
    玩家游戏信息（用于防沉迷） 使用transactionID来查询游戏玩家游戏信息
    例如：获取玩家是否成年，验证游戏玩家身份信息，游戏时长等信息。
     */
    public void getGamePlayExtra(Activity activity, String transactionId,
                                 final InnerCallback<PlayerExtraInfo> callback) {
        // Checked in order: an empty transaction id fails with ERROR_PLAYER_ID_NULL, and a null
        // activity fails with ERROR_ACTIVITY_IS_NULL. Neither case calls HMS.
        if (TextUtils.isEmpty(transactionId)) {
            LogHelper.d(TAG, "GetCurrentPlayer first.");
            if (callback != null) {
                callback.onFail(ErrorUtils.ERROR_PLAYER_ID_NULL, "transaction id is null!");
            }
            return;
        }

        if (activity == null) {
            LogHelper.w(TAG, "getGamePlayExtra failed, activity is null!");
            if (callback != null) {
                callback.onFail(ErrorUtils.ERROR_ACTIVITY_IS_NULL, "getGamePlayExtra failed, activity is null");
            }
            return;
        }

        // Asynchronous; on success the daily play time is published before the callback runs.
        Games.getPlayersClient(activity).getPlayerExtraInfo(transactionId)
                .addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
                    @Override
                    public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                        if (playerExtraInfo != null) {
                            boolean isRealName = playerExtraInfo.getIsRealName(); // 是否成功认证真实账号
                            boolean isAdult = playerExtraInfo.getIsAdult();       // 是否成年
                            String playerId = playerExtraInfo.getPlayerId();      // 获取使用该账号的真实用户的ID，某个游戏中的唯一值
                            final int playerDuration = playerExtraInfo.getPlayerDuration();  // 玩家当天的累计游戏时长
                            LogHelper.d(TAG, "IsRealName: " + isRealName + ", IsAdult: " + isAdult + ", PlayerId: " + playerId + ", PlayerDuration: " + playerDuration);

                            // Publishes event 20017 with the day's play time: a playerDuration of
                            // 45 gives durationMinPerDay 45.
                            SDKParams params = new SDKParams().put("durationMinPerDay", playerDuration);
                            publish(20017, params);
                            if (callback != null) {
                                callback.onSucc(playerExtraInfo);
                            }
                        } else {
                            LogHelper.d(TAG, "Player extra info is empty.");
                            if (callback != null) {
                                callback.onFail(ErrorUtils.ERROR_PLAYER_EXTRA_NULL, "player extra is null!");
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // ApiException status codes pass through unchanged, which is what lets
                        // handleGameAntiInfoFailed match 7002, 7006, 7022 and 7023. Other
                        // exceptions use ERROR_PLAYER_EXTRA_FAILED.
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            LogHelper.d(TAG, "rtnCode:" + apiException.getStatusCode());
                            if (callback != null) {
                                callback.onFail(apiException.getStatusCode(), apiException.getStatusMessage());
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(ErrorUtils.ERROR_PLAYER_EXTRA_FAILED, e.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Example: code 2012 gives "登录已取消，code=2012". Any other code gives the failure text with both
     * code and msg.
     */
    private void handleHWLoginFailed(final int code, final String msg) {
        // 2012表示用户取消登录
        if (code == 2012) {
            channelLoginFailed("登录已取消，code=" + code);
        } else {
            channelLoginFailed("登录失败，code=" + code + ", msg:" + msg);
        }
    }

    /**
     * Shared by silent and manual sign-in: it fetches player and real-name data from the current
     * activity and reports login success or failure.
     */
    private void handelHWLoginSucc() {
        final Activity act = getActivity();
        if (act != null) {
            getCurrentPlayerAndRealNameInfo(act, new InnerCallback<CheckLoginEx>() {
                @Override
                public void onSucc(CheckLoginEx data) {
                    // 保存登录数据，并上报playerid
                    LogHelper.d(TAG, "huawei login succ, notify flysdk server login result");
                    // Login success is reported first; the register event uploads to analytics and
                    // through reflection follow it.
                    channelLoginSuccess(act, data);
                    uploadHMSRegisterEvent(data);
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    LogHelper.w(TAG, "channelLogin failed, getCurrentPlayerAndRealNameInfo fail code:" + errCode + ", msg:" + errMsg);
                    handleHWLoginFailed(errCode, errMsg);
                }
            });
        } else {
            LogHelper.d(TAG, "channelLogin succ, activity is null, skip getCurrentPlayer");
            handleHWLoginFailed(ErrorUtils.ERROR_ACTIVITY_IS_NULL, "获取player和实名信息失败");
        }
    }

    /**
     * Silent sign-in comes first. Any failure of it, whatever the code, falls back to the sign-in
     * activity as long as a current activity exists.
     */
    @Override
    protected void channelLogin(final Activity activity, SDKParams params) throws Exception {
        if (params != null) {
            params.get("boolRealNameOpen", false);
        }

        // A new auth service is created on each call from freshly built params.
        HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(activity, getHuaweiIdParams());
        Task<AuthHuaweiId> task = authService.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {

            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                // 自动登录成功
                LogHelper.d(TAG, "signIn success");
                LogHelper.d(TAG, "display:" + authHuaweiId.getDisplayName());
                // The account is stored in SignInCenter before the player is fetched, just as in
                // the manual path in handleSignInResult.
                SignInCenter.get().updateAuthHuaweiId(authHuaweiId);
                handelHWLoginSucc();
            }
        }).addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                // 自动登录失败，执行手动登录操作
                Pair<Integer, String> statusForException = ErrorUtils.getStatusForException(e);
                Activity currentAct = getActivity();

                // Without a current activity the manual fallback cannot start, so login fails with
                // ERROR_ACTIVITY_IS_NULL and the silent failure's code and message.
                if (currentAct != null) {
                    signInManual(currentAct);
                } else {
                    LogHelper.w(TAG, "channelLogin failed, silent login fail, code:" + statusForException.first + ", errMsg:" + statusForException.second);
                    handleHWLoginFailed(ErrorUtils.ERROR_ACTIVITY_IS_NULL,
                            "自动登录失败，无法手动登录，code:" + statusForException.first + ", msg:" + statusForException.second);
                }
            }
        });
    }

    /**
     * Builds new game auth params on every call. Login, manual sign-in and logout all use this, so
     * they share one configuration.
     */
    public HuaweiIdAuthParams getHuaweiIdParams() {
        return new HuaweiIdAuthParamsHelper
                (HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
    }

    /**
     * The sign-in screen's result returns only through onActivityResult with
     * REQ_CODE_SIGN_IN_INTENT; nothing is reported from here.
     */
    public void signInManual(final Activity activity) {
        LogHelper.d(TAG, "signInManual begin");

        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(activity, getHuaweiIdParams());
        activity.startActivityForResult(service.getSignInIntent(), REQ_CODE_SIGN_IN_INTENT);
    }

    /**
     * 退出华为账号登录，完成后通知登出成功
     */
    @Override
    protected void channelLogout(final Activity activity) {
        LogHelper.d(TAG, "channelLogout begin");
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(activity, getHuaweiIdParams());
        // A completion listener, so logout success is reported whether the sign-out task succeeded
        // or failed.
        service.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            public void onComplete(Task<Void> task) {
                LogHelper.d(TAG, "channelLogout succ");
                channelLogoutSuccess(activity);
            }
        });
    }

    /**
     * No extended commands are handled; every command is ignored.
     */
    @Override
    protected void channelExtendCall(String command, Activity activity,
                                     SDKParams params) {
    }

    @Override
    protected void channelExit(Activity activity, SDKParams params) {
        LogHelper.i(TAG, "Channel call exit");
        // Exit goes entirely through mahatmaExit, and mahatmaExitSuccess below adds nothing
        // further on success.
        mahatmaExit(activity, params);
    }

    @Override
    protected void mahatmaExitSuccess() {
    }

    @Override
    protected void channelSetRoleData(Activity activity, RoleData roleData) {
        // A null roleData is ignored and leaves the earlier mRoleData in place.
        if (null == roleData) {
            return;
        }

        this.mRoleData = roleData;
        PlayersClient client = Games.getPlayersClient(activity);
        AppPlayerInfo appPlayerInfo = new AppPlayerInfo();
        // Level, name and server id map onto rank, role and area, while the role id goes into
        // playerId.
        appPlayerInfo.rank = roleData.getRoleLevel();
        appPlayerInfo.role = roleData.getRoleName();
        appPlayerInfo.area = roleData.getServerID();
        String unionName = roleData.getUnionName();
        // sociaty is set only for a non-empty union name, so an empty name leaves the field
        // untouched.
        if(!StringUtil.isEmpty(unionName)){
            appPlayerInfo.sociaty = unionName;
        }
        appPlayerInfo.playerId = roleData.getRoleID();
        // 入参appPlayerInfo中必须设置playerId字段
        client.savePlayerInfo(appPlayerInfo).addOnSuccessListener(new OnSuccessListener<Void>() {

            @Override
            public void onSuccess(Void successCode) {
                // 上报成功
                LogHelper.d(TAG, "save player info successfully ");
            }
        }).addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                // A save failure is only logged, and only when it is an ApiException; the game
                // gets no result either way.
                if (e instanceof ApiException) {
                    // 这里直接打印错误码
                    ApiException apiException = (ApiException) e;
                    LogHelper.d(TAG, "rtnCode:" + apiException.getStatusCode());
                }
            }
        });

    }

    /**
     * Parses the sign-in screen's result and stores the account on success. A null intent or an
     * empty HUAWEIID_SIGNIN_RESULT returns before any callback, so no login result is reported
     * from here.
     */
    private void handleSignInResult(Intent data, InnerCallback<String> callback) {
        // The data extra of the result Intent contains the user's sign-in information.
        // This information is specified by HuaweiIdAuthResult and is encapsulated in the intent.
        if (null == data) {
            LogHelper.d(TAG, "signIn inetnt is null");
            return;
        }

        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        if (TextUtils.isEmpty(jsonSignInResult)) {
            LogHelper.d(TAG, "SignIn result is empty");
            return;
        }

        try {

            HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
            // Status code 0 means success. onSucc gets null because the caller ignores the value
            // and reads the account from SignInCenter.
            if (0 == signInResult.getStatus().getStatusCode()) {
                LogHelper.d(TAG, "Sign in success.");
                LogHelper.d(TAG, "Sign in result: " + signInResult.toJson());

                // 保存相关用户信息
                SignInCenter.get().updateAuthHuaweiId(signInResult.getHuaweiId());
                if (callback != null) {
                    callback.onSucc(null);
                }
            } else {
                int errCode = signInResult.getStatus().getStatusCode();
                String errMsg = signInResult.getStatus().getStatusMessage();
                LogHelper.d(TAG, "Sign in failed, code:" + errCode + ", errMsg:" + errMsg);
                if (callback != null) {
                    callback.onFail(errCode, errMsg);
                }
            }
        } catch (JSONException e) {
            LogHelper.d(TAG, "Failed to convert json from signInResult.");
            // A result that fails to parse is reported as ERROR_CODE_UNKNOWN with the parser's
            // message.
            int errCode = ErrorUtils.ERROR_CODE_UNKNOWN;
            String errMsg = e.getMessage();
            if (callback != null) {
                callback.onFail(errCode, errMsg);
            }
        }
    }

    /**
     * Entry point for both asynchronous flows: code 3000 finishes the manual login and code 3001
     * finishes a purchase. Other request codes are ignored.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // 登录、购买的结果回调
        LogHelper.i(TAG, "onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (REQ_CODE_SIGN_IN_INTENT == requestCode) {
            // login result
            if (Activity.RESULT_OK == resultCode) {
                // Only RESULT_OK is parsed; its success or failure then follows the same path as
                // silent sign-in.
                handleSignInResult(data, new InnerCallback<String>() {
                    @Override
                    public void onSucc(String result) {
                        LogHelper.d(TAG, "login onActivityResult received, succ");
                        handelHWLoginSucc();
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LogHelper.d(TAG, "login onActivityResult received failed, code:" + errCode + ", errMsg:" + errMsg);
                        handleHWLoginFailed(errCode, "自动登录失败，无法手动登录，code:" + errCode + ", msg:" + errMsg);
                    }
                });
            } else if (Activity.RESULT_CANCELED == resultCode) {
                LogHelper.d(TAG, "login onActivityResult received, cancelled");
                // A cancelled sign-in screen reports ERROR_RESULT_USER_CANCELLED; any other result
                // code reports ERROR_CODE_UNKNOWN.
                handleHWLoginFailed(ErrorUtils.ERROR_RESULT_USER_CANCELLED, "登录取消，resultCode:"+ resultCode);
            } else {
                LogHelper.d(TAG, "login onActivityResult received, failed");
                handleHWLoginFailed(ErrorUtils.ERROR_CODE_UNKNOWN, "登录失败，resultCode:"+ resultCode);
            }
        } else if (requestCode == REQ_CODE_BUY) {
            // A missing result intent is handled as a pay failure with
            // ERROR_RESULT_INTENT_IS_NULL, which also needs mPayParams before anything reaches the
            // game.
            if (data == null) {
                LogHelper.w(TAG, "data is null");
                handlePayFailed(activity, ErrorUtils.ERROR_RESULT_INTENT_IS_NULL, "intent is null");
                return;
            }

            IapClient client = getIapClient(activity);
            // The IAP client turns the intent into a return code, a message, the purchase data and
            // its signature.
            final PurchaseResultInfo purchaseIntentResult = client.parsePurchaseResultInfoFromIntent(data);
            LogHelper.w(TAG, "purchaseIntentResult.getReturnCode->" + purchaseIntentResult.getReturnCode() + " " +
                    purchaseIntentResult.getErrMsg());

            int returnCode = purchaseIntentResult.getReturnCode();
            String errMsg = purchaseIntentResult.getErrMsg();

            // Only ORDER_STATE_SUCCESS goes on to delivery; every other code, cancel included,
            // goes to handlePayFailed, which tells cancel apart from failure.
            switch (returnCode) {
                case OrderStatusCode.ORDER_STATE_SUCCESS:
                    // Order id and amount are read now, defaulting to "" and 0 when no pay params
                    // exist.
                    final String orderId = mPayParams == null ? "" : mPayParams.get("dsOrderId", "");

                    // 上报购买事件
                    int huaweiAmount = mPayParams == null ? 0 : mPayParams.get("amount", 0);
                    // The purchase event goes to analytics before delivery has verified the
                    // signature.
                    uploadHMSPurchaseEvent(huaweiAmount);

                    final String inAppPurchaseData = purchaseIntentResult.getInAppPurchaseData();
                    final String signature = purchaseIntentResult.getInAppDataSignature();

                    // 校验支付签名并发货
                    IapQuery.deliverProduct(client, inAppPurchaseData, signature, new InnerCallback() {
                        @Override
                        public void onSucc(Object result) {
                            // 发货成功，支付成功
                            LogHelper.d(TAG, "deliverProduct succ, now notify channelPaySuccess");
                            // mPayParams is read again when delivery finishes, while orderId was
                            // captured before delivery began.
                            if (mPayParams == null) {
                                LogHelper.w(TAG, "deliverProduct succ, payparams is null!");
                                return;
                            }
                            channelPaySuccess(mPayParams, orderId);
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            // 发货失败，支付失败
                            LogHelper.d(TAG, "deliverProduct failed, code:" + errCode + ", errMsg:" + errMsg);

                            // A delivery failure passes its own code to handlePayFailed, so an
                            // owned-product code there also starts a pending-purchase query.
                            handlePayFailed(activity, errCode, errMsg);
                        }
                    });

                    break;
                default:
                    handlePayFailed(activity, returnCode, errMsg);
                    break;
            }
        }
    }


    /**
     * Analytics gets the player id as user id and a $RegisterAccount event, but only once
     * analytics is ready.
     */
    private void uploadHMSRegisterEvent(CheckLoginEx data) {
        LogHelper.d(TAG, "upload hms register event, playerid >> " + data.mPlayerId);

        if (mHAInstance != null) {
            mHAInstance.setUserId(data.mPlayerId);
            Bundle bundle = new Bundle();
            bundle.putString("$UserID", data.mPlayerId);
            mHAInstance.onEvent("$RegisterAccount", bundle);
        }

        // Always called, whether or not analytics is ready.
        commitRegisterToJF(data.mPlayerId);
    }

    /**
     * amount is the pay params' "amount" value, or 0 when none existed.
     */
    private void uploadHMSPurchaseEvent(int amount) {
        LogHelper.d(TAG, "upload hms purchase event, amount >> " + amount);
        if (mHAInstance == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("$Price", amount);
        mHAInstance.onEvent("$CompletePurchase", bundle);
    }

    /**
     * Sends sdk.channel.register with hw_player_id through the reflectively loaded XDataEngine.
     */
    private void commitRegisterToJF(String hw_player_id){
        try{
            String className = "com.torbenix.unisdk.jf.XDataEngine";
            // If the class or its methods are absent, the Throwable catch below only logs; unlike
            // commitStartUp3RdToJF, nothing is retried.
            Class<?> clazz = Class.forName(className);
            if(clazz != null){
                Method getInstanceMethod = clazz.getMethod("getInstance");
                Method commitEventToServerMethod = clazz.getMethod("commitEventToServer", String.class, Map.class);
                Object eventEngine = getInstanceMethod.invoke(null);
                if(eventEngine != null){
                    Map<String,String> paramMap = new HashMap<>();
                    paramMap.put("hw_player_id", hw_player_id);

                    LogHelper.d(TAG, "upload register event to if >> "+hw_player_id);
                    commitEventToServerMethod.invoke(eventEngine,"sdk.channel.register", paramMap);
                }
            }
        }catch (Throwable e){
            LogHelper.e(TAG,"commitEvent Exception="+e.getMessage());
        }
    }

    /**
     * Any Throwable from LogHelper.needPrintDebugLog counts as false, so analytics debug logging
     * stays off.
     */
    private boolean canDebugLog() {
        try {
            return LogHelper.needPrintDebugLog();
        } catch (Throwable throwable) {
        }

        return false;
    }

    // 提取二级渠道号
    private void tryGetHuaweiChannelInfo(final Context context) {
        // Resolves the sub-channel id and writes it into the package info. A cached id is reused
        // on every later init, so the content provider is queried only until an id has been
        // cached.
        try {
            {
                //尝试从上次缓存中取得渠道号
                String subChannelId = Prefs.get(PREFS_KEY_SUBCHANNELID_FROM_HUAWEI,"");
                // A cached id is written into the package info again and the startup event is sent
                // with the cached trackId.
                if (!StringUtil.isEmpty(subChannelId)) {
                    // 写入二级渠道号
                    boolean result = ZipPackInfoHelper.setSubChannelId(context, subChannelId);

                    String trackId = Prefs.get(PREFS_KEY_TRACK_ID_FROM_HUAWEI,"");
                    LogHelper.d(TAG,"写入缓存二级渠道号，上报sdk.startup.3rd事件："+subChannelId+" result="+result+ ", trackId: " + trackId);

                    // 上报埋点
                    commitStartUp3RdToJF(trackId, subChannelId);
                    // Returning here skips the content-provider query entirely.
                    return;
                }
            }

            // 获取track id
            final String trackId = getTrackId(context);

            LogHelper.i(TAG,"track id is : "+ trackId);
            // An empty trackId caches nothing, so the next init queries the provider again.
            if(TextUtils.isEmpty(trackId)){
                LogHelper.w(TAG,"getTrackId empty");
                return;
            }

            // Example: a trackId of {"channel":"abc"} gives "abc", while a plain "abc" is used as
            // is. JSON without a "channel" key throws and also keeps the whole trackId.
            String subChannelId = trackId;
            try {
                // JSON格式的trackId，取其中的channel字段
                JSONObject jsonObject = new JSONObject(trackId);
                subChannelId = jsonObject.getString("channel");
            }catch (Exception e){
                // 非JSON格式，直接使用trackId
                LogHelper.w(TAG,"trackId not JSONObject");
            }

            // 写入二级渠道号
            boolean result = ZipPackInfoHelper.setSubChannelId(context,subChannelId);
            LogHelper.d(TAG,"写入缓存二级渠道号："+subChannelId+" result="+result);
            // Both values are cached, even when subChannelId is empty.
            Prefs.put(PREFS_KEY_SUBCHANNELID_FROM_HUAWEI,subChannelId);
            Prefs.put(PREFS_KEY_TRACK_ID_FROM_HUAWEI,trackId);
            LogHelper.d(TAG,"写入存储二级渠道号："+subChannelId);

            // The startup event is sent only for a non-empty sub-channel id.
            if(!TextUtils.isEmpty(subChannelId)){
                // 上报事件
                LogHelper.d(TAG,"存在二级渠道号，上报sdk.startup.3rd事件");
                commitStartUp3RdToJF(trackId, subChannelId);
            }
        } catch (Throwable throwable) {
            // Every error is swallowed here so channelInit goes on to its screenType check.
            throwable.printStackTrace();
        }
    }

    private static final String SERVICEID_RE_TRACKID = "5";
    /**
     * The query URI is the commondata item path followed by SERVICEID_RE_TRACKID.
     */
    private static final String PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/" + SERVICEID_RE_TRACKID;
    /**
     * Column positions in the provider row: a row of five or more columns carries the track id at
     * index 4, while a three- or four-column row uses index 0.
     */
    private static final int INDEX_REFERRER = 0;
    private static final int INDEX_ENTER_AG_TIME = 1;
    private static final int INDEX_START_DOWNLOAD_TIME = 2;
    private static final int INDEX_TRACKID = 4;

    /**
     * Reads the track id for this package from the provider. It returns null when there is no
     * cursor, too few columns, or any exception.
     */
    private String getTrackId(Context context) {
        Cursor adCursor = null;
        String trackId = null;
        try {
            String pkgName = context.getPackageName();
            Uri uri = Uri.parse(PROVIDER_URI);
            LogHelper.i(TAG, "getTrackId pkgName=" + pkgName);
            // The package name goes in as a selection argument with a null selection string.
            adCursor = context.getContentResolver().query(uri, null, null, new String[]{pkgName}, null);
            LogHelper.i(TAG, "getTrackId cursor=" + adCursor);
            if (adCursor != null) {
                adCursor.moveToFirst();
                // adCursor includes 5 columns
                if (adCursor.getColumnCount() > 4) {
                    LogHelper.i(TAG, "referrer=" + adCursor.getString(INDEX_REFERRER));
                    LogHelper.i(TAG, "enter appgallery time=" + adCursor.getString(INDEX_ENTER_AG_TIME));
                    LogHelper.i(TAG, "donwload time=" + adCursor.getString(INDEX_START_DOWNLOAD_TIME));
                    LogHelper.i(TAG, "track id=" + adCursor.getString(INDEX_TRACKID));
                    trackId = adCursor.getString(INDEX_TRACKID);
                } else if (adCursor.getColumnCount() > 2) {
                    // adCursor includes only 3 columns
                    trackId = adCursor.getString(INDEX_REFERRER);
                    LogHelper.i(TAG, "referrer=" + adCursor.getString(INDEX_REFERRER));
                    LogHelper.i(TAG, "enter appgallery time=" + adCursor.getString(INDEX_ENTER_AG_TIME));
                    LogHelper.i(TAG, "donwload time=" + adCursor.getString(INDEX_START_DOWNLOAD_TIME));
                } else {
                    LogHelper.e(TAG, "appgallery not support");
                }
            }
        } catch (Exception e) {
            LogHelper.ex(e);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (adCursor != null) {
                adCursor.close();
            }
        }

        return trackId;
    }

	/**
	 * Preference keys for the cached sub-channel id and track id; tryGetHuaweiChannelInfo reads
	 * and writes both.
	 */
	private static final String PREFS_KEY_SUBCHANNELID_FROM_HUAWEI = "subchannelid_from_huawei";
    private static final String PREFS_KEY_TRACK_ID_FROM_HUAWEI = "trackId_from_huawei";
	/**
	 * Through reflection, updates the event engine with the sub-channel id and then sends
	 * sdk.startup.3rd with the trackId.
	 */
	private void commitStartUp3RdToJF(final String trackId, final String subChannelId) {
		try {
			String initParamClassName = "cn.aga.sdk.export.InitParam";
			Class<?> clazz_InitParam = null;
			try{
				// A missing InitParam is caught here, so the method ends quietly with no event and
				// no retry.
				clazz_InitParam = Class.forName(initParamClassName);
			}catch (Throwable t){
				LogHelper.e(TAG,"加载InitParam类失败, 未接入经分SDK，不上报事件");
			}

			if(clazz_InitParam != null) {
				Object initParam = null;
				// A non-null subChannelId is set on a new InitParam through its public field
				// subChannelId; null leaves initParam null and skips onUpdate.
				if (subChannelId != null) {
					initParam = clazz_InitParam.newInstance();

					// 重新写入新的渠道号
					Field subChannelIdField = clazz_InitParam.getField("subChannelId");
					subChannelIdField.set(initParam, subChannelId);
				}

				String xDataEngineClassName = "com.torbenix.unisdk.jf.XDataEngine";
				// Unlike InitParam, a missing XDataEngine throws to the outer catch and so
				// triggers the delayed retry.
				Class<?> clazz = Class.forName(xDataEngineClassName);
				if (clazz != null) {
					Method getInstanceMethod = clazz.getMethod("getInstance");
					Object eventEngine = getInstanceMethod.invoke(null);
					// onUpdate runs before the event is sent, so the engine already has the new
					// sub-channel id when sdk.startup.3rd goes out.
					if (initParam != null && eventEngine != null) {
						Method updateMethod = clazz.getMethod("onUpdate", clazz_InitParam);
						updateMethod.invoke(eventEngine, initParam);
					}

					Method commitEventToServerMethod = clazz.getMethod("commitEventToServer", String.class, Map.class);
					if (eventEngine != null) {
						Map<String, String> paramMap = new HashMap<>();
						paramMap.put("trackId", trackId);
						commitEventToServerMethod.invoke(eventEngine, "sdk.startup.3rd", paramMap);
					}
				}
			}
		} catch (Throwable e) {
			// 上报失败时延迟重试
			UIHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Each failure schedules another full attempt on the UI handler after 2000 ms,
					// with the same arguments and no limit on attempts.
					commitStartUp3RdToJF(trackId, subChannelId);
				}
			}, 2000);
		}
	}

}
