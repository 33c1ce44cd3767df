/*
 * Drives BaseSdk and its channel through init, login, pay, role data, logout, exit and the
 * activity lifecycle against test doubles of the HMS clients, whose static fields are set before a
 * call and read after it. A Game receiver subscribes to numbered EventBus events and records each
 * as a string, so every test asserts on the recorded sequence. Main-looper work is run with
 * idle(), and asynchronous delivery to the local GameServer is awaited by polling. Before each
 * test the BaseSdk singleton and all static double state are cleared, since they would otherwise
 * carry over between tests.
 */
package cn.dallevan.channel.huawei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import cn.dallevan.base.BaseSdk;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.EventBus;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.base.utils.zipcomment.ZipPackInfoHelper;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    /**
     * Each handler records its event number together with the detail tests assert on, such as the
     * login JSON, the pay message with clientOrderEx, or the playing minutes per day.
     */
    public static class Game extends BaseReceiver {
        final List<String> heard = new ArrayList<>();
        @Subscribe(event = 20001) void initSucc() { heard.add("20001"); }
        @Subscribe(event = 20002) void initFailed(String m) { heard.add("20002 " + m); }
        @Subscribe(event = 20003) void loginSucc(SDKParams p) { heard.add("20003 " + p.get("objCheckLoginEx", "")); }
        @Subscribe(event = 20004) void loginFailed(String m) { heard.add("20004 " + m); }
        @Subscribe(event = 20005) void logoutSucc(SDKParams p) { heard.add("20005"); }
        @Subscribe(event = 20006) void exitSucc() { heard.add("20006"); }
        @Subscribe(event = 20008) void paySucc(SDKParams p) { heard.add("20008 " + p.get("paySuccMsg", "") + p.get("clientOrderEx", "")); }
        @Subscribe(event = 20009) void payFailed(SDKParams p) { heard.add("20009 " + p.get("payFailedMsg", "")); }
        @Subscribe(event = 20010) void callSucc(String api) { heard.add("20010 " + api); }
        @Subscribe(event = 20011) void callFailed(int code, String m) { heard.add("20011 " + code + m); }
        @Subscribe(event = 20012) void exitRequested(SDKParams p) { heard.add("20012 " + (p.get("activityMain", null) != null)); }
        @Subscribe(event = 20017) void playDuration(SDKParams p) { heard.add("20017 " + p.get("durationMinPerDay", -1)); }
    }

    /**
     * Registered under the app market's authority in initReportsAndFollowsUp, it returns one row
     * whose last column holds a JSON object with channel abc, which init then saves as the
     * sub-channel id.
     */
    public static class Market extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"r", "e", "s", "x", "t"});
            c.addRow(new Object[]{"r", "1", "2", "x", "{\"channel\":\"abc\"}"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    Activity act;
    BaseSdk sdk;
    Game game;
    GameServer server;

    /** A new BaseSdk next time; the channels made so far detach, as before a re-init. */
    static void reset() throws Exception {
        // The publish runs first, while the old channels are still subscribed. The private
        // sInstance field is then cleared by reflection so the next getInstance builds a new
        // BaseSdk.
        EventBus.get().publish(20015);
        Field f = BaseSdk.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void fresh() throws Exception {
        // The doubles' static fields persist across tests, so each one is cleared here. fresh() is
        // also called in the middle of a test to start a new scenario.
        reset();
        HuaweiIdAuthManager.account = null;
        PlayersClientImpl.eventError = null;
        PlayersClientImpl.extraInfo = null;
        PlayersClientImpl.events.clear();
        JosAppsClient.initError = null;
        HiAnalytics.initError = null;
        BuoyClient.shown = false;
        IapClient.ownedPages.clear();
        IapClient.pageTokens.clear();
        IapClient.consumed.clear();
        // Detaching the previous Game keeps it from recording events meant for the new one when
        // fresh() runs inside a test.
        if (game != null) game.detach();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // The channel reads screenType from application meta-data, and an empty value makes init
        // fail (see initFailures).
        meta().putString("cn.dallevan.screenType", "1");
        sdk = BaseSdk.getInstance();
        game = new Game();
    }

    @After
    public void tearDown() throws Exception {
        game.detach();
        if (server != null) server.stop();
        reset();
    }

    Bundle meta() {
        // Returns the live meta-data bundle of the shadowed package, creating it when absent, so
        // values put here are seen by the SDK.
        android.content.pm.ApplicationInfo ai = shadowOf(act.getPackageManager())
                .getInternalMutablePackageInfo(act.getPackageName()).applicationInfo;
        if (ai.metaData == null) ai.metaData = new Bundle();
        return ai.metaData;
    }

    static void idle() {
        // Runs the tasks posted to the main looper, which is where the SDK's callbacks reach the
        // Game receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String last() {
        return game.heard.get(game.heard.size() - 1);
    }

    String waitFor(String prefix) throws Exception {
        // Polls up to 250 times at 20 ms, about five seconds, because delivery to the server
        // finishes asynchronously before its event is posted.
        for (int i = 0; i < 250; i++, Thread.sleep(20)) {
            idle();
            if (!game.heard.isEmpty() && last().startsWith(prefix)) return last();
        }
        throw new AssertionError(prefix + " not heard: " + game.heard);
    }

    void init() {
        sdk.init(act);
        idle();
    }

    /**
     * Setting an account lets login finish without the sign-in page (compare manualSignIn).
     * eventError makes the player-event step fail with that exception, and the method returns the
     * last event heard.
     */
    String login(ApiException eventError) {
        HuaweiIdAuthManager.account = new AuthHuaweiId("Ann", new Player("p1", "Ann"));
        PlayersClientImpl.eventError = eventError;
        sdk.login(act);
        idle();
        return last();
    }

    /**
     * Builds an ApiException whose status has the given code and the message "m" plus the code;
     * for example, api(7001) carries message m7001, as the failure strings show.
     */
    static ApiException api(int code) {
        return new ApiException(new Status(code, "m" + code));
    }

    @Test
    public void initReportsAndFollowsUp() throws Exception {
        // The apk's zip comment carries channelId hw. After init, the pack info read from
        // sourceDir also holds subChannelId abc, taken from the Market provider.
        File apk = File.createTempFile("app", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("a"));
        zip.setComment("{\"channelId\":\"hw\"}");
        zip.close();
        act.getApplicationInfo().sourceDir = apk.getPath();
        Robolectric.setupContentProvider(Market.class, "com.huawei.appmarket.commondata");
        AppUpdateClient.upgrade = new ApkUpgradeInfo();
        init();
        // A single successful init also shows the buoy, queries owned purchases once starting from
        // a null page token, shows the pending upgrade and stores the market's sub-channel id in
        // Prefs.
        assertEquals(Arrays.asList("20001"), game.heard);
        assertTrue(BuoyClient.shown);
        assertEquals(Arrays.asList((String) null), IapClient.pageTokens);
        assertSame(AppUpdateClient.upgrade, AppUpdateClient.shown);
        assertEquals("abc", Prefs.get("subchannelid_from_huawei", ""));
        assertEquals("abc", ZipPackInfoHelper.getPackInfo(act).getString("subChannelId"));
    }

    @Test
    public void initFailures() throws Exception {
        // An empty screenType fails init with event 20002 before any client call. A 7401 init
        // error then leads only to exit event 20006.
        meta().putString("cn.dallevan.screenType", "");
        init();
        meta().putString("cn.dallevan.screenType", "1");
        JosAppsClient.initError = api(7401);
        init();
        assertEquals(Arrays.asList("20002 渠道参数screenType为空", "20006"), game.heard);
        fresh();
        JosAppsClient.initError = api(7400);
        init();
        // A 7400 init error also ends in 20006 with no failure event.
        assertEquals(Arrays.asList("20006"), game.heard);
        fresh();
        JosAppsClient.initError = api(7000);
        init();
        JosAppsClient.initError = null;
        init(); // same SDK: the failure set it back to NO_INIT
        // The failure text joins the status message and the code: m7000 followed by 7000 gives
        // m70007000.
        assertEquals(Arrays.asList("20002 m70007000", "20001"), game.heard);
        fresh();
        // An exception that is not an ApiException is reported with its own message and likewise
        // allows a retry.
        JosAppsClient.initError = new IllegalStateException("down");
        init();
        JosAppsClient.initError = null;
        init();
        assertEquals(Arrays.asList("20002 down", "20001"), game.heard);
    }

    @Test
    public void loginHandsOverPlayer() {
        init();
        // With extra info present, login also reports 42 as durationMinPerDay under event 20017,
        // and the login JSON carries adult 2 and realNameStatus 1.
        PlayersClientImpl.extraInfo = new PlayerExtraInfo(true, false, "p1", 42);
        String ev = login(null);
        assertTrue(game.heard.contains("20017 42"));
        assertTrue(ev, ev.startsWith("20003 ") && ev.contains("\"mPlayerId\":\"p1\"") && ev.contains("\"adult\":2,\"realNameStatus\":1"));
        // A successful login submits the GAMEBEGIN player event.
        assertEquals(Arrays.asList("GAMEBEGIN"), PlayersClientImpl.events);
    }

    @Test
    public void manualSignIn() {
        init();
        // With no account set, login opens the sign-in page with request code 3000, and its result
        // comes back through onActivityResult.
        sdk.login(act);
        idle();
        assertEquals(3000, shadowOf(act).getNextStartedActivityForResult().requestCode);
        AuthHuaweiId acc = new AuthHuaweiId("Ann", new Player("p2", "Ann"));
        HuaweiIdAuthManager.account = acc;
        sdk.onActivityResult(act, 3000, Activity.RESULT_OK, signIn(0, acc));
        assertTrue(last(), last().contains("\"mPlayerId\":\"p2\""));
        // Status code 2012 in the sign-in result is reported as a cancelled login that carries the
        // code.
        sdk.onActivityResult(act, 3000, Activity.RESULT_OK, signIn(2012, null));
        assertEquals("20004 登录已取消，code=2012", last());
        // RESULT_CANCELED maps to code -108 and any other non-OK result code to -100, and each
        // message ends with the raw resultCode.
        sdk.onActivityResult(act, 3000, Activity.RESULT_CANCELED, null);
        assertEquals("20004 登录失败，code=-108, msg:登录取消，resultCode:0", last());
        sdk.onActivityResult(act, 3000, 7, null);
        assertEquals("20004 登录失败，code=-100, msg:登录失败，resultCode:7", last());
    }

    static Intent signIn(int code, AuthHuaweiId acc) {
        // The sign-in result travels as JSON under the HUAWEIID_SIGNIN_RESULT extra.
        return new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", new HuaweiIdAuthResult(new Status(code, "s"), acc).toJson());
    }

    @Test
    public void realNameRules() {
        init();
        // A 7023 player-event error logs in without realNameInfo, 7002 logs in with adult 1 and
        // realNameStatus 1, and missing extra info or 7022 still log in.
        assertFalse(login(api(7023)).contains("realNameInfo"));
        assertTrue(login(api(7002)).contains("\"realNameInfo\":{\"adult\":1,\"realNameStatus\":1}"));
        assertTrue(login(null).startsWith("20003")); // no extra info: 7006
        assertTrue(login(api(7022)).startsWith("20003"));
        // 7001 fails the login and reports its code and message.
        assertEquals("20004 登录失败，code=7001, msg:m7001", login(api(7001)));
        // With no active network, 7002 turns into a login failure instead of a success.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("20004 登录失败，code=7002, msg:m7002", login(api(7002)));
    }

    SDKParams order() {
        // The order id o1 reappears as developerPayload on the payment page and in the success and
        // failure messages.
        return new SDKParams("dsOrderId", "o1").put("amount", 6.5).put("payProductID", "gem").put("payProductName", "Gem");
    }

    Intent paid(String token) {
        // A purchase with purchaseState 0 that carries the order's payload and product is
        // delivered and then consumed by its token.
        String data = "{\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"developerPayload\":\"o1\",\"productId\":\"gem\"}";
        return new Intent().putExtra("returnCode", 0).putExtra("inAppPurchaseData", data).putExtra("inAppDataSignature", "sig");
    }

    void startServer() throws Exception {
        server = new GameServer();
        // The serverUrl meta-data points delivery requests at the local GameServer, which records
        // each request body.
        meta().putString("cn.dallevan.serverUrl", server.url());
    }

    @Test
    public void paySuccessDelivers() throws Exception {
        startServer();
        init();
        sdk.pay(act, order());
        idle();
        // The payment page intent carries the order id and product id as extras, and its result
        // returns under request code 3001.
        Intent page = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals("o1", page.getStringExtra("developerPayload"));
        assertEquals("gem", page.getStringExtra("productId"));
        sdk.onActivityResult(act, 3001, Activity.RESULT_OK, paid("t1"));
        // The success message is the order text followed by the clientOrderEx value.
        assertEquals("20008 订单:o1支付成功{\"version\":\"6.1.0.300\"}", waitFor("20008"));
        // The delivery body forwards the purchase signature, and the token is consumed once
        // delivery succeeds.
        assertTrue(server.bodies.get(0).contains("\"inAppDataSignature\":\"sig\""));
        assertEquals(Arrays.asList("t1"), IapClient.consumed);
    }

    @Test
    public void lostAnalyticsOrPayParamsStillDeliver() throws Exception {
        startServer();
        HiAnalytics.initError = new IllegalStateException("no analytics");
        init();
        // a result with no pay params, as after the process was recreated on the payment page
        sdk.onActivityResult(act, 3001, Activity.RESULT_OK, paid("t0"));
        // t0 is still delivered and consumed even though analytics failed to start and no order
        // was pending.
        for (int i = 0; i < 250 && IapClient.consumed.isEmpty(); i++, Thread.sleep(20)) idle();
        assertEquals(Arrays.asList("t0"), IapClient.consumed);
        // The failed analytics init blocks neither login nor a later payment.
        assertTrue(login(null).startsWith("20003"));
        sdk.pay(act, order());
        idle();
        sdk.onActivityResult(act, 3001, Activity.RESULT_OK, paid("t1"));
        assertEquals("20008 订单:o1支付成功{\"version\":\"6.1.0.300\"}", waitFor("20008"));
    }

    @Test
    public void payFailures() throws Exception {
        startServer();
        // A non-zero server code makes delivery fail. The order reports code 5 by event and by
        // toast, and the token is not consumed.
        server.code = 5;
        init();
        sdk.pay(act, order());
        idle();
        sdk.onActivityResult(act, 3001, Activity.RESULT_OK, paid("t1"));
        assertEquals("20009 订单:o1, 支付失败:code=5", waitFor("20009"));
        assertEquals("支付失败:code=5", ShadowToast.getTextOfLatestToast());
        assertTrue(IapClient.consumed.isEmpty());
        // A cancelled payment page reports code 60000.
        sdk.onActivityResult(act, 3001, Activity.RESULT_CANCELED, new Intent());
        assertEquals("20009 订单:o1, 取消支付:code=60000", last());
        int queries = IapClient.pageTokens.size();
        // Return code 60051 is reported as a failure and also triggers one more owned-purchase
        // query.
        sdk.onActivityResult(act, 3001, Activity.RESULT_OK, new Intent().putExtra("returnCode", 60051));
        assertEquals("20009 订单:o1, 支付失败:code=60051", last());
        assertEquals(queries + 1, IapClient.pageTokens.size());
        // A null result intent reports code -107.
        sdk.onActivityResult(act, 3001, Activity.RESULT_OK, null);
        assertEquals("20009 订单:o1, 支付失败:code=-107", last());
    }

    @Test
    public void ownedPurchasesArePagedAndDelivered() throws Exception {
        startServer();
        // The first page holds t1 with continuation token next and the second holds t2 with none,
        // so init queries with null and then next, and delivers both purchases.
        IapClient.ownedPages.add(new OwnedPurchasesResult(Arrays.asList(paid("t1").getStringExtra("inAppPurchaseData")),
                Arrays.asList("s1"), "next"));
        IapClient.ownedPages.add(new OwnedPurchasesResult(Arrays.asList(paid("t2").getStringExtra("inAppPurchaseData")),
                Arrays.asList("s2"), null));
        init();
        assertEquals(Arrays.asList(null, "next"), IapClient.pageTokens);
        for (int i = 0; i < 250 && IapClient.consumed.size() < 2; i++, Thread.sleep(20)) idle();
        assertTrue(IapClient.consumed.containsAll(Arrays.asList("t1", "t2")));
        assertEquals(2, server.bodies.size());
        // a failed page ends the run; the next query starts again from the first page
        IapClient.ownedPages.add(new OwnedPurchasesResult(new ArrayList<String>(), new ArrayList<String>(), "more"));
        IapClient.ownedPages.add(api(6));
        sdk.pay(act, order());
        sdk.pay(act, order());
        idle();
        // The first pay query reads the empty page with continuation more, and the failed api(6)
        // page then ends that run. The second pay query restarts from null, giving null, more,
        // null after the init's null, next.
        assertEquals(Arrays.asList(null, "next", null, "more", null), IapClient.pageTokens);
    }

    @Test
    public void roleDataSaved() {
        init();
        // Role fields map onto the saved player info: roleId to playerId, roleName to role,
        // roleLevel to rank, zoneId to area and unionName to sociaty.
        sdk.setRoleData(act, new SDKParams("roleId", "r1").put("roleName", "Bob").put("roleLevel", "9")
                .put("zoneId", "z1").put("unionName", "U"));
        assertEquals(Arrays.asList("r1", "Bob", "9", "z1", "U"), Arrays.asList(PlayersClientImpl.saved.playerId,
                PlayersClientImpl.saved.role, PlayersClientImpl.saved.rank, PlayersClientImpl.saved.area, PlayersClientImpl.saved.sociaty));
        // A later call without unionName leaves sociaty null instead of keeping U.
        sdk.setRoleData(act, new SDKParams("roleId", "r2"));
        assertNull(PlayersClientImpl.saved.sociaty);
    }

    @Test
    public void logoutExitAndCall() {
        init();
        login(null);
        // Logout signs the account out. Exit asks the game through 20012 with the activity
        // attached, and call reports the api name on success.
        sdk.logout(act);
        idle();
        assertNull(HuaweiIdAuthManager.account);
        sdk.exit(act);
        idle();
        sdk.call(act, new SDKParams("api", "share"));
        // An override of channelExtendCall that throws shows that call turns the exception into
        // 20011 with code -1 and the exception's message.
        new ChannelSdk(sdk, EventBus.get()) {
            @Override
            protected void channelExtendCall(String api, Activity a, SDKParams p) {
                throw new IllegalStateException("no " + api);
            }
        }.call("x", act, new SDKParams());
        assertEquals(Arrays.asList("20005", "20012 true", "20010 share", "20011 -1no x"),
                game.heard.subList(game.heard.size() - 4, game.heard.size()));
    }

    @Test
    public void lifecycle() {
        init();
        login(null);
        // The buoy is shown on resume and hidden on pause.
        sdk.onResume(act);
        assertTrue(BuoyClient.shown);
        sdk.onPause(act);
        assertFalse(BuoyClient.shown);
        // A different signed-in account at onStart brings up an account-switch dialog, and its
        // positive button logs out.
        HuaweiIdAuthManager.account = new AuthHuaweiId("Bo", new Player("p9", "Bo"));
        sdk.onStart(act);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到账号切换，需要重新登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("20005", last());
        // onStop submits GAMEEND after the earlier GAMEBEGIN.
        sdk.onStop(act);
        assertEquals(Arrays.asList("GAMEBEGIN", "GAMEEND"), PlayersClientImpl.events);
        // A failed real-name check during trial play shows a trial-expired dialog.
        PlayersClientImpl.trialProcess.onCheckRealNameResult(false);
        idle();
        assertEquals("试玩时间到，需要重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        game.heard.clear();
        // The anti-addiction exit callback logs out directly with event 20005.
        JosAppsClient.antiAddiction.onExit();
        assertEquals(Arrays.asList("20005"), game.heard);
    }

    @Test
    public void metaInt() {
        ChannelSdk channel = new ChannelSdk(sdk, EventBus.get());
        meta().putString("word", "abc");
        meta().putInt("num", 7);
        // getMetaInt returns -1 when the key is missing and 0 for a value that is not an integer.
        assertEquals(-1, channel.getMetaInt(act, "missing"));
        assertEquals(0, channel.getMetaInt(act, "word"));
        assertEquals(7, channel.getMetaInt(act, "num"));
    }
}
