package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;

import java.time.Duration;

/**
 * The Lua bridge as the game starts it: EjoySDK set up on the Activity, then the calls the Lua
 * engine makes, and what tick() gives back.
 */
public class LuaPart {
    public static void run(Activity activity, StringBuilder out) {
        EjoySDK.init(activity);
        String[][] sync = {
                {"GET_SDK_VERSION_NAME", "{\"name\":\"EJOYSDK\"}"},
                {"SYSINFO_MODEL", "{}"},
                {"GET_DATA_DIR", "{}"},
                {"GET_SDK_INFOS", "{}"},
        };
        for (String[] c : sync) {
            print(out, "sync " + c[0] + " -> " + LuaCall.sync_call(c[0], c[1], null));
        }
        LuaCall.invoke("TOAST_OPEN", "{\"msg\":\"hello from Lua\"}", null);
        LuaCall.invoke("OPEN_LOG", "{\"max_files\":3}", null);
        LuaCall.invoke("LOG_PARAMS", "{\"level\":1}", null);
        // the channel signed out in ChannelPart: the sign-in stand-in gets the player's account again
        HuaweiIdAuthManager.account = new AuthHuaweiId("Ann", new Player("hw-1001", "Ann"));
        LuaCall.invoke("UNISDK_LOGIN", "{\"channel\":\"huawei\",\"params\":{}}", null);
        LuaCall.async_call("TIMER_ONCE", 1, "{\"interval\":0.2}", null);
        LuaCall.async_call("SYSINFO_BATTERY_V2", 2, "{}", null);
        LuaCall.async_call("GET_CURRENT_LOG_FILE", 3, "{}", null);
        LuaCall.sendEventToLua("GAME_EVENT", 9, new org.json.JSONObject(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        EjoySDK.LuaCallbackAction a;
        while ((a = LuaCall.tick()) != null) {
            print(out, "tick " + a.eventName + " " + a.event + " " + a.json);
        }
    }

    private static void print(StringBuilder out, String line) {
        out.append(line).append('\n');
        System.out.println(line);
    }
}
