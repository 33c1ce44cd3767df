/*
 * Checks how the Lua bridge forwards UNISDK calls to a channel adapter registered with SDKProxy
 * under a name. A recording adapter logs the calls it receives, so the test first proves that
 * requests missing the channel, type or params keys never reach it, then that a complete one does.
 * Ability queries and SDK version and info calls read the adapter's version and abilities through
 * the same registration.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.*;

import android.app.Activity;

import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.SDKProxyInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuaCoreUnisdkTest {

    @Before
    public void setUp() {
        EjoySDK.init(Robolectric.buildActivity(Activity.class).setup().get());
        while (LuaCall.tick() != null) ;
    }

    /** Records what reaches the channel, to see which calls LuaCall lets through. */
    static class Recorder implements SDKProxyInterface {
        /**
         * Calls received in order, each naming the method and a key argument.
         */
        final List<String> calls = new ArrayList<>();

        public String getSDKVersionName() { return "1.0"; }
        /**
         * Only the share ability is reported, so the ability query for share lists this channel.
         */
        public boolean hasAbility(String ability) { return "share".equals(ability); }
        public void init(JSONObject params) { calls.add("init " + params); }
        public void login(JSONObject params) { calls.add("login " + params); }
        public void logout() { calls.add("logout"); }
        public void pay(String orderId, JSONObject params) { calls.add("pay " + orderId); }
        public void setPlayerInfo(String type, JSONObject params) { calls.add("player " + type); }
        public void exit() { calls.add("exit"); }
        public void jsonCast(String type, String json, byte[] chunk) { calls.add("cast " + type + " " + json); }
        public void jsonAsyncCall(String type, int cbid, String json, byte[] chunk) { calls.add("async " + type); }
        /**
         * Echoes the JSON back, so the sync call test can see exactly what the bridge forwarded.
         */
        public String jsonSyncCall(String type, String json, byte[] chunk) { return json; }
    }

    @Test
    public void missingKeysStopTheCall() {
        Recorder rec = new Recorder();
        SDKProxy.getInstance().setSDKAdapter("rec", rec);
        LuaCall.invoke("UNISDK_LOGIN", "{\"channel\":\"rec\"}", null);
        LuaCall.invoke("UNISDK_LOGOUT", "{}", null);
        LuaCall.invoke("UNISDK_EXIT", "{}", null);
        LuaCall.invoke("UNISDK_PAY", "{\"channel\":\"rec\",\"params\":{}}", null);
        LuaCall.invoke("UNISDK_SET_PLAYER_INFO", "{\"channel\":\"rec\",\"params\":{}}", null);
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"rec\"}", null);
        LuaCall.async_call("UNISDK_ASYNC_CALL", 4, "{\"type\":\"t\"}", null);
        // next idles the looper and finds nothing, so the async call without a channel queued no
        // answer.
        assertNull(LuaCoreTest.next());
        assertNull(LuaCall.sync_call("UNISDK_SYNC_CALL", "{\"channel\":\"rec\"}", null));
        // Without an ability key the result is an empty object.
        assertEquals("{}", LuaCall.sync_call("UNISDK_GET_ABILITY", "{}", null));
        assertTrue(rec.calls.isEmpty());

        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"rec\",\"type\":\"t\",\"a\":1}", null);
        // The request {"channel":"rec","type":"t","b":2} reaches the adapter as {"b":2}, so the
        // bridge strips channel and type before forwarding.
        assertEquals("{\"b\":2}", LuaCall.sync_call("UNISDK_SYNC_CALL", "{\"channel\":\"rec\",\"type\":\"t\",\"b\":2}", null));
        assertEquals("{\"sdks\":[\"rec\"]}", LuaCall.sync_call("UNISDK_GET_ABILITY", "{\"ability\":\"share\"}", null));
        assertEquals("{\"value\":\"1.0\"}", LuaCall.sync_call("GET_SDK_VERSION_NAME", "{\"name\":\"rec\"}", null));
        assertTrue(LuaCall.sync_call("GET_SDK_INFOS", "{}", null).contains("{\"name\":\"rec\",\"version\":\"1.0\"}"));
        // Only the complete cast reached the adapter, and its JSON also lost the channel and type
        // keys.
        assertEquals("[cast t {\"a\":1}]", rec.calls.toString());
    }
}
