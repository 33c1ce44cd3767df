/*
 * Runs each unisdk command through LuaCall into the huawei channel and checks the answers:
 * synchronous calls return JSON directly, while the others queue callback actions that event()
 * drains from LuaCall.tick. The steps share one activity and one BaseSdk instance, so they must
 * run in this order.
 */
package com.torbenix.unisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import cn.dallevan.base.BaseSdk;
import cn.dallevan.base.event.EventBus;

import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChannelSDKAdapterTest {

    /**
     * Runs pending main-looper work, then takes queued actions until one is a UNISDK_EVENT with
     * this code; any action passed over is consumed, so a later event() cannot find it.
     */
    private static JSONObject event(int code) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        EjoySDK.LuaCallbackAction a;
        while ((a = LuaCall.tick()) != null) {
            if ("UNISDK_EVENT".equals(a.eventName) && a.event == code) {
                return new JSONObject(a.json);
            }
        }
        // Reached once tick gives null with no match; fail throws, so the return below never runs.
        fail("no UNISDK_EVENT " + code);
        return null;
    }

    @Test
    public void unisdkCallsReachTheChannelAndItsEventsComeBack() throws Exception {
        EventBus.get().publish(20015);
        // Clears BaseSdk's static instance so nothing left by another test in the same JVM carries
        // into this one.
        Field f = BaseSdk.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Puts the screenType metadata into the package info Robolectric serves for this app,
        // ahead of EjoySDK.init.
        ApplicationInfo app = shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).applicationInfo;
        app.metaData = new Bundle();
        app.metaData.putString("cn.dallevan.screenType", "landscape");
        // The signed-in account handed to the channel; its player id hw-1 is what the login check
        // finds in objCheckLoginEx.
        HuaweiIdAuthManager.account = new AuthHuaweiId("Ann", new Player("hw-1", "Ann"));
        EjoySDK.init(act);

        LuaCall.invoke("UNISDK_INIT", "{\"params\":{}}", null);
        assertEquals(0, event(5).getInt("code"));
        LuaCall.invoke("UNISDK_LOGIN", "{\"channel\":\"huawei\",\"params\":{}}", null);
        assertTrue(event(1).getString("objCheckLoginEx").contains("hw-1"));

        LuaCall.invoke("UNISDK_PAY", "{\"channel\":\"huawei\",\"orderId\":\"o-1\",\"params\":{\"amount\":6,\"payProductID\":\"gems\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Pay opens the channel's purchase page for a result, which the test answers as cancelled;
        // the productId extra shows payProductID was passed through.
        ShadowActivity.IntentForResult page = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("gems", page.intent.getStringExtra("productId"));
        BaseSdk.getInstance().onActivityResult(act, page.requestCode, Activity.RESULT_CANCELED, page.intent);
        JSONObject pay = event(3);
        assertEquals(20009, pay.getInt("code"));
        assertEquals("o-1", pay.getString("dsOrderId"));

        assertEquals("{\"code\":0,\"msg\":\"share\"}",
                LuaCall.sync_call("UNISDK_SYNC_CALL", "{\"channel\":\"huawei\",\"type\":\"share\"}", null));
        LuaCall.async_call("UNISDK_ASYNC_CALL", 8, "{\"channel\":\"huawei\",\"type\":\"share\"}", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is read with tick directly, so it must be the first queued action; its event
        // carries the id 8 given to async_call.
        EjoySDK.LuaCallbackAction answer = LuaCall.tick();
        assertEquals("ASYNC_CALL", answer.eventName);
        assertEquals(8, answer.event);
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"huawei\",\"type\":\"share\"}", null);
        assertEquals("share", event(4).getString("msg"));

        // Logout and exit are checked only for arriving with their codes.
        LuaCall.invoke("UNISDK_LOGOUT", "{\"channel\":\"huawei\"}", null);
        event(2);
        LuaCall.invoke("UNISDK_EXIT", "{\"channel\":\"huawei\"}", null);
        event(6);
    }
}
