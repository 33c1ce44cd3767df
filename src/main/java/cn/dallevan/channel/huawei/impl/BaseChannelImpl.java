/*
 * Abstract channel adapter. The entry points login, logout, exit and call store the activity in a
 * weak reference and hand the work to abstract channel* hooks, mostly posted to the UI thread
 * through UIHandler. Subclasses report outcomes through the protected channel*Success and
 * channel*Failed methods, which update state and publish numbered events from 20001 to 20012. Init
 * and pay start from events 10001 and 10003, received by mFTEventReceiver, which reads metadata
 * and order fields before calling channelInit or channelPay. The player ID and the activity
 * reference are state that both sides update.
 */
package cn.dallevan.channel.huawei.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.adapter.InitState;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.log.channel.ChannelBizStat;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.ToastUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.channel.huawei.ActivityLifeCycle;
import cn.dallevan.channel.huawei.bean.Product;
import cn.dallevan.channel.huawei.bean.RoleData;
import cn.dallevan.channel.huawei.login.CheckLoginEx;

import java.lang.ref.WeakReference;

public abstract class BaseChannelImpl extends BaseChannelAdapter {
    public static final String VERSION = "1.0.0";
    protected static final String TAG = "BaseChannelImpl";
    /**
     * Set from the login result in channelLoginSuccess and cleared only in channelLogoutSuccess.
     * It is read through getCurrentLoginedPlayerId.
     */
    private String mCurrentPlayerId;

    public BaseChannelImpl(ISdk sdk, IEventPublisher publisher) {
        super(sdk, publisher);
    }

    /**
     * Returns null when the package info lookup fails.
     */
    public static String getPackageName(Context context) {
        PackageInfo packageInfo = getGamePackageInfo(context);
        if (packageInfo != null) {
            return packageInfo.packageName;
        }

        return null;
    }

    public static PackageInfo getGamePackageInfo(Context context) {
        // Switches to the application context before the lookup. A NameNotFoundException is
        // printed and null is returned.
        context = context.getApplicationContext();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 登录
     */
    @Override
    public void login(final Activity activity, final SDKParams sdkParams) {
        // The weak reference lets the activity be collected. Posted runnables and getActivity read
        // whichever reference was stored last.
        mActivityRef = new WeakReference<>(activity);
        try{
            LogHelper.i(TAG, "call channel login");
            // Login runs on the UI handler. Any Throwable from channelLogin, checked or not,
            // becomes a channelLoginFailed report instead of escaping the posted runnable.
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        channelLogin(activity, sdkParams);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        channelLoginFailed("登录校验失败:" + e.getMessage());
                    }
                }
            });
            // LOCAL_LOGIN only records that the request was posted. The outcome is recorded as
            // REMOTE_LOGIN in channelLoginSuccess or channelLoginFailed.
            LogHelper.statSucc(ChannelBizStat.LOCAL_LOGIN);
        }catch (Exception e){
            LogHelper.statFail(ChannelBizStat.LOCAL_LOGIN);
            e.printStackTrace();
        }
    }

    /**
     * 注销
     */
    @Override
    public void logout(final Activity activity, final SDKParams params) {
        mActivityRef = new WeakReference<>(activity);
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.i(TAG, "Channel call logout");
                    // The activity is read from mActivityRef when the runnable runs, so it may be
                    // null or an activity stored by a later call. Failures are only printed, and
                    // no failure event is published.
                    channelLogout(mActivityRef.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 退出
     */
    @Override
    public void exit(final Activity activity, final SDKParams sdkParams) {
        mActivityRef = new WeakReference<>(activity);
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.i(TAG, "Channel call exit");
                    // As with logout, the activity is read at run time and exceptions are printed
                    // without a failure event.
                    channelExit(mActivityRef.get(), sdkParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * * 扩展接口  各个渠道实现
     *
     * @param api
     * @param activity
     * @param sdkParams
     */
    protected abstract void channelExtendCall(String api, final Activity activity, SDKParams sdkParams);

    private ActivityLifeCycle mLifeCycle;
    /**
     * This is null until the first init-success event (10001) creates mLifeCycle.
     */
    @Override
    public final IActivityLifeCycle lifeCycle() {
        return mLifeCycle;
    }
    @Override
    public void checkProtocol() throws IllegalArgumentException {
    }

    @Override
    public void call(String api, Activity activity, SDKParams params) {
        mActivityRef = new WeakReference<Activity>(activity);
        // Unlike login, this runs channelExtendCall synchronously on the caller's thread. Event
        // 20010 with the api name is published only if the call returns normally; otherwise 20011
        // is published with code -1 and the message.
        try {
            LogHelper.d(TAG, "Channel call method api=" + api);
            channelExtendCall(api, activity, params);
            publish(20010, api);
        } catch (Throwable e) {
            e.printStackTrace();
            publish(20011, -1, e.getMessage());
        }
    }

    protected void mahatmaExit(Activity activity, SDKParams sdkParams) {
        // put returns the params, so event 20012 carries sdkParams with the activity added under
        // activityMain.
        publish(20012, sdkParams.put("activityMain", activity));
    }

    /**
     * 扩展接口  各个渠道实现  退出成功状态
     */
    protected abstract void mahatmaExitSuccess();

    /**
     * 初始化
     *
     * @param activity
     * @param params
     */
    @Override
    protected void doInit(final Activity activity, SDKParams params) {
        mActivityRef = new WeakReference<Activity>(activity);
        LogHelper.i(TAG, "do init add loading");
        // A null params is replaced so that the two flags below are always set before the base
        // init runs.
        if (params == null) {
            params = new SDKParams();
        }
        params.put("showSplash", true)
                .put("delayInitLoading", true);

        super.doInit(activity, params);
    }

    @Override
    public void setRoleData(final Activity activity, SDKParams params) {
        mActivityRef = new WeakReference<Activity>(activity);
        // The base implementation runs first, and its exceptions are not caught here.
        super.setRoleData(activity, params);
        try {
            LogHelper.d(TAG, "call setRoleData");
            RoleData extraData = new RoleData();
            // Missing keys become empty strings. Some keys map to differently named fields: zoneId
            // and zoneName go to the server ID and name, opportunityType to occasion, and
            // roleVipLevel to the VIP level.
            extraData.setRoleID(params.get("roleId", ""))
                    .setRoleName(params.get("roleName", ""))
                    .setRoleLevel(params.get("roleLevel", ""))
                    .setServerID(params.get("zoneId", ""))
                    .setServerName(params.get("zoneName", ""))
                    .setOccasion(params.get("opportunityType", ""))
                    .setUnionName(params.get("unionName", ""))
                    .setGameMoney(params.get("gameMoney", ""))
                    .setRoleCreateTime(params.get("roleCreateTime", ""))
                    .setVipLevel(params.get("roleVipLevel", ""))
                    .setRoleUnionId(params.get("roleUnionId", ""))
                    .setRoleUnionTitleId(params.get("roleUnionTitleId", ""))
                    .setRoleUnionTitleName(params.get("roleUnionTitleName", ""))
                    .setRoleProfessionId(params.get("roleProfessionId", ""))
                    .setRoleProfessionName(params.get("roleProfessionName", ""))
                    .setRoleGender(params.get("roleGender", ""))
                    .setRolePowerValue(params.get("rolePowerValue", ""))
                    .setRoleFriendList(params.get("roleFriendList", ""));
            LogHelper.d(TAG, extraData.toString());
            channelSetRoleData(activity, extraData);
        } catch (Exception e) {
            // Errors while building RoleData or inside channelSetRoleData are printed only, and
            // the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * 初始化回调   各个渠道实现
     *
     * @param activity
     * @param sdkParams
     * @param screenType
     */
    protected abstract void channelInit(Activity activity, SDKParams sdkParams, String screenType);

    /**
     * 登录(用户已经登录成功) 各个渠道实现回调
     *
     * @param activity
     * @param sdkParams
     */
    protected abstract void channelLogin(Activity activity, SDKParams sdkParams) throws Exception;

    /**
     * 注销 各个渠道实现回调
     *
     * @param activity
     */
    protected abstract void channelLogout(Activity activity);

    /**
     * 退出游戏  各个渠道实现回调
     *
     * @param activity
     * @param sdkParams
     */
    protected abstract void channelExit(Activity activity, SDKParams sdkParams);

    protected abstract void channelSetRoleData(Activity activity, RoleData extraData);


    protected abstract void channelPay(Activity activity, Product product, SDKParams sdkParams) throws Exception;


    /**
     * 渠道初始化成功
     */
    protected void channelInitSuccess() {

        // The state is set before 20001 is published, so listeners of that event already see
        // INITED.
        this.mInitState = InitState.INITED;
        LogHelper.i(TAG, "Channel init success");
        publish(20001);
    }

    /**
     * 渠道初始化失败
     */
    protected void channelInitFailed(String reason) {

        // Resets the state to NO_INIT, as the 10002 handler does, then publishes 20002 with the
        // reason.
        this.mInitState = InitState.NO_INIT;
        LogHelper.i(TAG, "Channel init failed: " + reason);
        publish(20002, reason);
    }

    protected void channelLoginSuccess(final Activity activity, CheckLoginEx loginEx) {
        mCurrentPlayerId = loginEx.mPlayerId;
        // The whole CheckLoginEx is serialized with Gson and sent as a JSON string under
        // objCheckLoginEx, together with the activity, in event 20003.
        String extraJson = GsonUtil.gson().toJson(loginEx, CheckLoginEx.class);
        SDKParams param = new SDKParams("activityMain", activity)
                .put("objCheckLoginEx", extraJson);

        LogHelper.statSucc(ChannelBizStat.REMOTE_LOGIN);

        publish(20003, param);
        LogHelper.i(TAG, "channel login success");
    }
    public String getCurrentLoginedPlayerId(){
        return mCurrentPlayerId;
    }
    /**
     * An empty hook, invoked when event 10401 arrives; subclasses may override it.
     */
    protected void notifyChannelRemoteLoginSuccess(SDKParams params){}
    protected void channelLoginFailed(String reason){
        LogHelper.i(TAG, "Login failed:" + reason);
        publish(20004, reason);
        LogHelper.statFail(ChannelBizStat.REMOTE_LOGIN);
    }

    protected void channelPaySuccess(SDKParams params, String orderId) {

        LogHelper.i(TAG, "dallevan call cp pay success:" + orderId);
        // Event 20008 carries the params with a paySuccMsg that names the order ID.
        publish(20008, params.put("paySuccMsg", "订单:" + orderId + "支付成功"));
        LogHelper.statSucc(ChannelBizStat.REMOTE_PAY);

    }

    protected void channelPayFailed(SDKParams params, String orderId, String reason) {
        // Failure and cancellation share one path, and only the message prefix differs.
        doChannelPayFailed(params, orderId, reason, false);
    }

    protected void channelPayCancelled(SDKParams params, String orderId, String reason) {
        doChannelPayFailed(params, orderId, reason, true);
    }

    private void doChannelPayFailed(SDKParams params, String orderId, String reason, boolean cancelled) {
        LogHelper.i(TAG, "dallevan call cp dallevan pay failed:" + orderId + "\n错误原因:" + reason);
        // Example: orderId A1, reason x and cancelled true give the payFailedMsg "订单:A1, 取消支付:x"
        // and the toast "取消支付:x". Both cases publish 20009 and count as a failed REMOTE_PAY.
        publish(20009, params.put("payFailedMsg",
                "订单:" + orderId + ", " + (cancelled ? "取消支付:" : "支付失败:") + reason));
        LogHelper.statFail(ChannelBizStat.REMOTE_PAY);

        ToastUtil.show((cancelled ? "取消支付:" : "支付失败:") + reason);
    }

    protected void channelLogoutSuccess(Activity activity) {
        // This is the only place the ID is reset; getCurrentLoginedPlayerId returns null until the
        // next login success.
        mCurrentPlayerId = null;
        LogHelper.i(TAG, "Logout success");
        publish(20005, new SDKParams("activityMain", activity));
    }

    protected void channelExitSuccess() {
        publish(20006);
    }

    protected void channelExitFailed() {
        publish(20007);
    }

    /**
     * Reads a value from the application's manifest meta-data. Any non-null value is turned into a
     * string, so an integer 5 yields "5". A missing key, null meta-data or a failed package lookup
     * yields default_val.
     */
    public String getMetaValue(Context context, String key, String default_val) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null && ai.metaData.get(key) != null) {
                return String.valueOf(ai.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return default_val;
    }

    public String getMetaValue(Context context, String key) {
        return getMetaValue(context, key, "");
    }

    /**
     * A missing key yields -1 through the "-1" default. A value that does not parse as an int,
     * such as "abc", yields 0.
     */
    public int getMetaInt(Context context, String key) {
        String value = getMetaValue(context, key, "-1");
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This is null until an entry point or event handler stores an activity, and getActivity
     * dereferences it directly.
     */
    protected WeakReference<Activity> mActivityRef;

    public Activity getActivity() {
        return mActivityRef.get();
    }

    // 监听mahatma-sdk返回值的
    private BaseReceiver mFTEventReceiver = new BaseReceiver() {
        // Each @Subscribe method of this receiver handles one event number and is not called
        // directly in this class. Event 10001 starts the channel init.
        @Subscribe(event = 10001)
        private void onFTInitSucc(Activity activity, SDKParams sdkParams) {
            mActivityRef = new WeakReference<Activity>(activity);
            try {
                // mLifeCycle is created only on the first init success and kept across later ones.
                // It wraps mFTAdapter.lifeCycle() together with this channel.
                if(mLifeCycle == null)
                   mLifeCycle = new ActivityLifeCycle(mFTAdapter.lifeCycle(),BaseChannelImpl.this);
                LogHelper.i(TAG, "Call Channel init params=" + sdkParams.toString());
                // screenType comes from manifest meta-data and is "" when the key is absent, which
                // the check below rejects.
                final String screenType = getMetaValue(activity, "cn.dallevan.screenType");
                LogHelper.d(TAG, "screenType:" + screenType);
                // An empty cn.dallevan.screenType metadata value fails init without calling
                // channelInit.
                if(StringUtil.isEmpty(screenType)){
                    channelInitFailed("渠道参数screenType为空");
                    return ;
                }
                // channelInit runs later on the UI handler, and a Throwable there reports an init
                // failure instead of escaping the posted runnable.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            channelInit(mActivityRef.get(), sdkParams, screenType);
                        } catch (Throwable t) {
                            channelInitFailed("初始化失败:" + t.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                channelInitFailed("初始化失败:" + e.getMessage());
            }
        }
        @Subscribe(event = 10002)
        private void onFTInitFailed(SDKParams sdkParams) {
            BaseChannelImpl.this.mInitState = InitState.NO_INIT; // 失败重置为未初始化，这样用户再次调用init会再重进
        }
        @Subscribe(event = 10004)
        private void onFTPayFailed(SDKParams sdkParams) {
            LogHelper.i(TAG, "Channel receive sdk pay failed");
            // A pay failure from event 10004 is republished unchanged as 20009, the same event
            // doChannelPayFailed publishes, but without a toast or a REMOTE_PAY stat.
            BaseChannelImpl.this.publish(20009, sdkParams);
        }
        @Subscribe(event = 10201)
        private void onExit() {
            LogHelper.i(TAG, "call exit success");
            // Event 10201 forwards to the subclass's mahatmaExitSuccess hook.
            mahatmaExitSuccess();
        }
        @Subscribe(event = 10401)
        private void onFTRemoteLoginSuccess(SDKParams params) {
            notifyChannelRemoteLoginSuccess(params);
        }
        @Subscribe(event = 10003)
        private void onFTCreateOrderSucc(Activity activity, final SDKParams sdkParams) {
            mActivityRef = new WeakReference<Activity>(activity);
            try {
                LogHelper.i("call channle pay");
                // channel pay
                String productName = sdkParams.get("payProductName", "");
                // intValue() drops any fraction before the value is stored as a float, so the
                // product amount is always whole. A missing amount gives 0.
                float amount = sdkParams.get("amount", 0).intValue();
                String orderId = sdkParams.get("dsOrderId", "");
                String productId = sdkParams.get("payProductID", "");
                String productDesc = sdkParams.get("payProductDescribe", "");
                // The callback URL and params default to null rather than "", unlike the other
                // fields.
                String callbackURL = sdkParams.get("payCallbackURL", null);
                String callbackParams = sdkParams.get("payCallbackParams", null);
                final Product product = new Product();
                product.setOrderID(orderId).setAmount(amount).setProductID(productId).setProductName(productName)
                        .setProductDescribe(productDesc).setCallbackURL(callbackURL).setCallbackParam(callbackParams);
                LogHelper.d(TAG,product.toString());
                // channelPay runs on the UI handler with the activity read at run time, and its
                // exceptions become channelPayFailed for this order.
                UIHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            channelPay(mActivityRef.get(), product, sdkParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                            channelPayFailed(sdkParams, product.getOrderID(), e.getMessage());
                        }
                    }
                });

                // LOCAL_PAY success only means the pay call was posted; REMOTE_PAY records the
                // result.
                LogHelper.statSucc(ChannelBizStat.LOCAL_PAY);

            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.i(TAG, "Channel pay catch");
                LogHelper.statFail(ChannelBizStat.LOCAL_PAY);
            }
        }
        @Subscribe(event = 20015)
        private void onPrepareReinit() {
            // Here this is the anonymous receiver, so event 20015 detaches only this receiver, not
            // the channel.
            this.detach();
        }
    };
}
