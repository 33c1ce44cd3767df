/*
 * Exercises the Lua bridge: events and results queue up and are pulled one at a time with
 * LuaCall.tick, sync_call returns a string directly, async_call answers later as an ASYNC_CALL
 * action carrying the callback id, and invoke returns nothing. setUp initialises EjoySDK with a
 * debuggable app and drains leftover actions so each test starts with an empty queue. next runs
 * pending main-looper work before taking an action, because some answers, such as modal and
 * log-path replies, only queue after that work runs.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuaCoreTest {

    @Before
    public void setUp() {
        // The debuggable flag is set before init; the log test expects IS_EJOYSDK_DEBUGABLE to
        // report true.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        EjoySDK.init(Robolectric.buildActivity(Activity.class).setup().get());
        while (LuaCall.tick() != null) ;
    }

    /**
     * Runs the main looper until idle, then takes the next queued action, or null when the queue
     * is empty.
     */
    static EjoySDK.LuaCallbackAction next() {
        shadowOf(Looper.getMainLooper()).idle();
        return LuaCall.tick();
    }

    /**
     * Compares an action's event name, event number and JSON text; the raw chunk is checked
     * separately where a test needs it.
     */
    static void assertAction(EjoySDK.LuaCallbackAction a, String name, int event, String json) {
        assertEquals(name, a.eventName);
        assertEquals(event, a.event);
        assertEquals(json, a.json);
    }

    @Test
    public void eventsReachLuaInOrder() throws Exception {
        JSONObject j = new JSONObject().put("k", 1);
        byte[] b = {1, 2};
        // Four different sends queue in call order, and tick hands them back first-in first-out.
        LuaCall.sendEventToLua("MY_EVENT", 7, j, b);
        LuaCall.sendWebViewEvent(3, j, null);
        LuaCall.sendGooglePlayBillingEvent(4, j, b);
        EjoySDK.getInstance().getLuaCall().dispatchLuaMessage("print(1)");
        EjoySDK.LuaCallbackAction a = LuaCall.tick();
        assertAction(a, "MY_EVENT", 7, "{\"k\":1}");
        // assertSame shows the byte array is queued by reference, not copied.
        assertSame(b, a.chunk);
        assertAction(LuaCall.tick(), "WEBVIEW_EVENT", 3, "{\"k\":1}");
        assertAction(LuaCall.tick(), "GPB_EVENT", 4, "{\"k\":1}");
        // A dispatched Lua message arrives as LUA_CALL_EVENT with event 2 and the code text in the
        // json field.
        assertAction(LuaCall.tick(), "LUA_CALL_EVENT", 2, "print(1)");
        assertNull(LuaCall.tick());
    }

    @Test
    public void adapterOutputAndSdkCalls() throws Exception {
        final List<String> js = new ArrayList<>();
        EjoySDK.getInstance().getLuaCall().setHandler(new JSHandler() {
            @Override
            public void sendToJS(String message) {
                js.add(message);
            }
        });
        // The message field of the adapter output goes straight to the JS handler set just above.
        LuaCall.invoke("LUA_ADAPTER_OUTPUT", "{\"message\":\"out1\"}", null);
        assertEquals("[out1]", js.toString());

        assertEquals("{\"value\":\"2.10.31\"}", LuaCall.sync_call("GET_SDK_VERSION_NAME", "{\"name\":\"EJOYSDK\"}", null));
        // An unknown SDK name yields an empty value rather than null.
        assertEquals("{\"value\":\"\"}", LuaCall.sync_call("GET_SDK_VERSION_NAME", "{\"name\":\"NOSDK\"}", null));
        JSONObject f = new JSONObject(LuaCall.sync_call("GET_SUPPORT_FUNCTIONS", "{}", null));
        assertTrue(f.getBoolean("timer_float_interval"));
        // KILL_APP returns an empty string, and Robolectric's process shadow records that this
        // process was killed.
        assertEquals("", LuaCall.sync_call("KILL_APP", "{}", null));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void badJsonAndUnknownTypes() {
        // Malformed JSON, unknown types and LOADING_SHOW, which the loading test drives through
        // invoke, all give null from sync_call.
        assertNull(LuaCall.sync_call("GET_SUPPORT_FUNCTIONS", "{bad", null));
        assertNull(LuaCall.sync_call("NO_SUCH_CALL", "{}", null));
        assertNull(LuaCall.sync_call("LOADING_SHOW", "{}", null));
        LuaCall.async_call("TIMER_ONCE", 1, "not json", null);
        LuaCall.async_call("NO_SUCH_CALL", 2, "{}", null);
        LuaCall.invoke("TOAST_OPEN", "[", null);
        LuaCall.invoke("NO_SUCH_CALL", "{}", null);
        // next idles the looper first, so even deferred answers from the async and invoke calls
        // above would show up here; none did.
        assertNull(next());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void logFiles() throws Exception {
        assertEquals("true", LuaCall.sync_call("IS_EJOYSDK_DEBUGABLE", "{}", null));
        // Log rotation is asked to keep at most two files, the count the file list below returns.
        LuaCall.invoke("OPEN_LOG", "{\"max_files\":2}", null);
        LuaCall.sync_call("SCROLL_LOG_FILE", "{}", null); // a new file in this test's dir, even if one was open
        LuaCall.async_call("GET_CURRENT_LOG_FILE", 1, "{}", null);
        // The current log path comes back in the async answer's JSON.
        File first = new File(new JSONObject(next().json).getString("path"));
        LuaCall.invoke("LOG_PARAMS", "{\"a\":5}", null);
        // Flushing before reading makes sure the logged params line is on disk.
        LuaCall.sync_call("FLUSH_LOG", "{}", null);
        assertTrue(new String(Files.readAllBytes(first.toPath())).contains("I/ejoysdk: [ejoysdk lua] log params: {\"a\":5}"));

        // After two more scrolls the current file differs from the first, the list holds two files
        // with the current one last, and the first file has been removed.
        LuaCall.sync_call("SCROLL_LOG_FILE", "{}", null);
        LuaCall.sync_call("SCROLL_LOG_FILE", "{}", null);
        LuaCall.async_call("OPEN_LOG_WITH_CONFIG", 2, "{}", null);
        String current = new JSONObject(next().json).getString("path");
        assertNotEquals(first.getPath(), current);
        LuaCall.async_call("GET_LOG_FILES", 3, "{}", null);
        EjoySDK.LuaCallbackAction a = next();
        assertEquals(3, a.event);
        JSONArray files = new JSONObject(a.json).getJSONArray("files");
        assertEquals(2, files.length());
        assertEquals(current, files.getString(1));
        assertFalse(first.exists());
    }

    @Test
    public void loadingAndToast() {
        LuaCall.invoke("LOADING_SHOW", "{\"msg\":\"wait\"}", null);
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("wait", shadowOf(d).getMessage().toString());
        LuaCall.invoke("LOADING_DISMISS", "{}", null);
        assertFalse(d.isShowing());

        // A duration of 1 maps to Toast.LENGTH_LONG.
        LuaCall.invoke("TOAST_OPEN", "{\"msg\":\"hi\",\"duration\":1}", null);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void modalAnswersOnce() {
        // A modal's answer carries the callback id as its event and the pressed button in JSON;
        // cancel_text labels the negative button.
        LuaCall.async_call("MODAL_OPEN", 5, "{\"title\":\"T\",\"content\":\"C\",\"cancel_text\":\"No\"}", null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("C", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertAction(next(), "ASYNC_CALL", 5, "{\"button\":\"cancel\"}");
        // The modal answers once: no second action follows the click.
        assertNull(next());

        LuaCall.async_call("MODAL_OPEN", 6, "{}", null);
        shadowOf(Looper.getMainLooper()).idle();
        // MODAL_CLOSE itself returns null but makes the open modal answer with button close.
        assertNull(LuaCall.sync_call("MODAL_CLOSE", "{}", null));
        assertAction(next(), "ASYNC_CALL", 6, "{\"button\":\"close\"}");
        assertNull(next());
    }

    @Test
    public void timerOnce() {
        LuaCall.async_call("TIMER_ONCE", 8, "{\"interval\":0.5}", null);
        // No looper time has passed yet, so the timer has not fired.
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The interval is in seconds: 0.5 fires after 500 ms of looper time, with an empty JSON
        // answer.
        assertAction(LuaCall.tick(), "ASYNC_CALL", 8, "{}");
    }
}
