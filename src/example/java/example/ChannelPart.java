/*
 * Walks the game side of the channel SDK in order: init, login, saving role data, a purchase that
 * gets cancelled, and logout. Every 2000x event the game's receiver hears is printed. The
 * landscape screen type is written into the app's manifest meta-data before init. After each step
 * that queues work, idle() drains the main looper so the queued callbacks run before the next
 * step. Login uses an account preset on HuaweiIdAuthManager.account. The purchase page that was
 * started for result is answered with RESULT_CANCELED.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import cn.dallevan.base.BaseSdk;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.param.SDKParams;

import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import org.robolectric.shadows.ShadowActivity;

/**
 * The Huawei channel: the game calls BaseSdk and hears its 2000x events through its own receiver. The
 * purchase page is closed unpaid, so no game server is needed.
 */
public class ChannelPart {
    /**
     * Set by run before any event can fire. If say is called before run, it throws a
     * NullPointerException.
     */
    static StringBuilder sOut;

    static void say(String line) {
        System.out.println("[channel] " + line);
        sOut.append("[channel] ").append(line).append('\n');
    }

    public static void run(Activity activity, StringBuilder out) throws Exception {
        sOut = out;
        // The shadow's package info is edited in place, so later reads of this ApplicationInfo see
        // the added meta-data.
        ApplicationInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo;
        if (app.metaData == null) {
            app.metaData = new Bundle();
        }
        app.metaData.putString("cn.dallevan.screenType", "landscape");
        // The receiver attaches itself to the bus in its constructor, so it must exist before init
        // to hear 20001. Each handler's parameters are filled by type from the published args. For
        // example, the String in initFailed takes the first String arg.
        BaseReceiver game = new BaseReceiver() {
            @Subscribe(event = 20001) void initOk() { say("20001 init ok"); }
            @Subscribe(event = 20002) void initFailed(String msg) { say("20002 init failed: " + msg); }
            @Subscribe(event = 20003) void login(SDKParams p) { say("20003 login: " + p.get("objCheckLoginEx", "")); }
            @Subscribe(event = 20004) void loginFailed(String msg) { say("20004 login failed: " + msg); }
            @Subscribe(event = 20005) void logout() { say("20005 logged out"); }
            @Subscribe(event = 20008) void paid(SDKParams p) { say("20008 " + p.get("paySuccMsg", "")); }
            @Subscribe(event = 20009) void unpaid(SDKParams p) { say("20009 " + p.get("payFailedMsg", "")); }
            @Subscribe(event = 20017) void played(SDKParams p) { say("20017 minutes today: " + p.get("durationMinPerDay", 0)); }
        };
        BaseSdk sdk = BaseSdk.getInstance();
        sdk.init(activity);
        idle();

        Player player = new Player("hw-1001", "Ann");
        player.level = 3;
        HuaweiIdAuthManager.account = new AuthHuaweiId("Ann", player);
        sdk.login(activity);
        idle();

        sdk.setRoleData(activity, new SDKParams("roleId", "r-7").put("roleName", "Knight").put("roleLevel", "12")
                .put("zoneId", "s1").put("unionName", "Owls"));
        // Read right after setRoleData without an idle(). PlayersClientImpl.saved already holds
        // role, rank and area at this point.
        say("role saved: " + PlayersClientImpl.saved.role + " lv" + PlayersClientImpl.saved.rank + " in " + PlayersClientImpl.saved.area);

        sdk.pay(activity, new SDKParams("dsOrderId", "order-42").put("amount", 6).put("payProductID", "gems60")
                .put("payProductName", "60 gems"));
        idle();
        // The idle() above lets the pay flow start its page. This returns the next intent started
        // for result, or null if none was started.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        say("purchase page, request " + page.requestCode + ", product " + page.intent.getStringExtra("productId"));
        // The cancelled result is passed back by hand, the way the system would on return. So no
        // payment is made and no game server is involved.
        sdk.onActivityResult(activity, page.requestCode, Activity.RESULT_CANCELED, page.intent);

        sdk.logout(activity);
        idle();
        // After detach, this receiver no longer hears events from the singleton bus.
        game.detach();
    }

    /**
     * Runs every task currently due on the paused main looper without moving the clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
