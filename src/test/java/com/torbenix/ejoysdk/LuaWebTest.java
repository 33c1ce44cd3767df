/*
 * Opens the SDK browser and floater through LuaCall and plays the part of the page by calling the
 * web view's clients directly. Pages reach Lua through onJsPrompt, sending a JSON call such as
 * notifyLua or getStartupData, and get their answer through the prompt result. Lua reaches the
 * page through WEBVIEW_CALL_JS and WEBVIEW_CALLBACK_JS, which the tests check through the last
 * evaluated script. Browser events queue as WEBVIEW_EVENT entries whose event number tells their
 * kind, and the tests read them in order with LuaCall.tick. Each test that opens a browser or
 * floater closes it before it ends.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.torbenix.ejoysdk.browser.BrowserDialogFragment;
import com.torbenix.ejoysdk.browser.BrowserWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Web view, floater and Google purchase calls through LuaCall. */
@RunWith(RobolectricTestRunner.class)
public class LuaWebTest {
    /**
     * Injection keyed by domain. Pages on example.com, subdomains included, get this startupData
     * and may use the prompt bridge.
     */
    private static final String INJ = "{\"example.com\":{\"startupData\":{\"k\":\"v\"}}}";
    private Activity act;

    /**
     * Runs before every test and drains whatever is already queued, so each test reads only its
     * own events.
     */
    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        EjoySDK.init(act);
        while (LuaCall.tick() != null) ;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next queued entry and checks its name and event number, then returns its json. A
     * missing entry fails here instead of with a NullPointerException later.
     */
    private static JSONObject next(String name, int event) throws Exception {
        EjoySDK.LuaCallbackAction a = LuaCall.tick();
        assertNotNull(a);
        assertEquals(name, a.eventName);
        assertEquals(event, a.event);
        return new JSONObject(a.json);
    }

    /**
     * WEBVIEW_OPEN passes the URL, the INJ map and "cd" as close event data, which comes back
     * later in hide and close events. The dialog fragment is added through the main looper and is
     * then found by its "ejoy_browser" tag.
     */
    private BrowserWebView open(String url) {
        LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"" + url + "\",\"injection\":" + INJ + ",\"close_event_data\":\"cd\"}", null);
        idle();
        return ((BrowserDialogFragment) act.getFragmentManager().findFragmentByTag("ejoy_browser")).getWebView();
    }

    /**
     * Calls the chrome client's onJsPrompt the way a page prompt would, with the call JSON as the
     * message. The call must return true, and the string set on the result is the JSON answer. The
     * result's own callback does nothing.
     */
    private static JSONObject prompt(BrowserWebView wv, String url, String call) throws Exception {
        JsPromptResult r = new JsPromptResult(res -> { });
        assertTrue(wv.getWebChromeClient().onJsPrompt(wv, url, "jsinterface://", call, r));
        return new JSONObject(r.getStringResult());
    }

    @Test
    public void webviewPageTalksToLua() throws Exception {
        String url = "https://game.example.com/a";
        BrowserWebView wv = open(url);
        assertEquals("true", LuaCall.sync_call("WEBVIEW_IS_OPENED", "{}", null));
        WebViewClient client = wv.getWebViewClient();
        // A page start queues two events: kind 2 with the injected item for this host, then kind 3
        // with type 0. An error reported before the finish sets has_error on the kind 3, type 1
        // event that the finish queues.
        client.onPageStarted(wv, url, null);
        assertEquals("v", next("WEBVIEW_EVENT", 2).getJSONObject("item").getJSONObject("startupData").getString("k"));
        assertEquals(0, next("WEBVIEW_EVENT", 3).getInt("type"));
        client.onReceivedError(wv, -2, "lookup", url);
        client.onPageFinished(wv, url);
        JSONObject fin = next("WEBVIEW_EVENT", 3);
        assertEquals(1, fin.getInt("type"));
        assertTrue(fin.getJSONObject("data").getBoolean("has_error"));

        // getStartupData is answered directly in the prompt's retval. notifyLua with id "7"
        // instead queues a kind 0 event carrying that id as cbid along with its args.
        // WEBVIEW_CALLBACK_JS with cbid "7" then answers the page by calling nativeCallback(7,
        // ...) with the retval and an empty error.
        assertEquals("v", prompt(wv, url, "{\"name\":\"getStartupData\"}").getJSONObject("retval").getString("k"));
        prompt(wv, url, "{\"name\":\"notifyLua\",\"id\":\"7\",\"args\":{\"a\":1}}");
        JSONObject ev = next("WEBVIEW_EVENT", 0);
        assertEquals("7", ev.getString("cbid"));
        assertEquals(1, ev.getJSONObject("args").getInt("a"));
        LuaCall.invoke("WEBVIEW_CALLBACK_JS", "{\"cbid\":\"7\",\"data\":{\"ok\":1}}", null);
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().endsWith("nativeCallback(7,{\"retval\":{\"ok\":1},\"error\":\"\"})"));
        // The client takes over a custom-scheme link and starts an activity with the same data.
        // WEBVIEW_CALL_JS evaluates the script exactly as given, and get_url returns the loaded
        // URL.
        assertTrue(client.shouldOverrideUrlLoading(wv, "mygame://pay?o=1"));
        assertEquals("mygame://pay?o=1", shadowOf(act).getNextStartedActivity().getDataString());
        LuaCall.invoke("WEBVIEW_CALL_JS", "{\"script\":\"f()\"}", null);
        assertEquals("f()", shadowOf(wv).getLastEvaluatedJavascript());
        assertEquals(url, new JSONObject(LuaCall.sync_call("WEBVIEW_OPERATOR", "{\"op\":\"get_url\"}", null)).getString("value"));

        // Capture is async. After idle, the answer for callback 4 has succ and a width equal to
        // the screen's, while the image bytes travel in chunk instead of in the JSON.
        LuaCall.async_call("WEBVIEW_CAPTURE", 4, "{}", null);
        idle();
        EjoySDK.LuaCallbackAction cap = LuaCall.tick();
        assertEquals(4, cap.event);
        JSONObject c = new JSONObject(cap.json);
        assertTrue(c.getBoolean("succ"));
        assertEquals(act.getResources().getDisplayMetrics().widthPixels, c.getInt("width"));
        assertEquals((byte) 0x89, cap.chunk[0]);
        // Closing also goes through the main looper, so the idle lets it run.
        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        idle();
    }

    @Test
    public void promptFromDomainNotInjectedIsRefused() throws Exception {
        // The first host starts with the injected domain and notexample.com ends with it, yet
        // prompts from both are refused with the domain error. A match must therefore be the
        // domain itself or one of its subdomains. A file URL gets an empty startupData, an unknown
        // call name gets an error containing "Not Support", and nothing reaches Lua.
        BrowserWebView wv = open("https://example.com.evil.test/x");
        for (String url : new String[]{"https://example.com.evil.test/x", "https://notexample.com/x"}) {
            JSONObject r = prompt(wv, url, "{\"name\":\"notifyLua\",\"id\":\"1\",\"args\":{}}");
            assertEquals("not allow in current domain", r.getString("error"));
        }
        assertEquals("{}", prompt(wv, "file:///android_asset/a.html", "{\"name\":\"getStartupData\"}").getJSONObject("retval").toString());
        assertTrue(prompt(wv, "https://example.com/", "{\"name\":\"nope\"}").getString("error").contains("Not Support"));
        assertNull(LuaCall.tick());
        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        idle();
    }

    @Test
    public void localPageGetsNoUniversalAccess() {
        // A file URL is loaded exactly as given, with universal access from file URLs left off.
        BrowserWebView wv = open("file:///android_asset/a.html");
        assertEquals("file:///android_asset/a.html", wv.getUrl());
        assertFalse(wv.getSettings().getAllowUniversalAccessFromFileURLs());
        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        idle();
    }

    @Test
    public void hideAndCloseEventsReachLua() throws Exception {
        String url = "https://example.com/p";
        BrowserWebView wv = open(url);
        // Hide queues a kind 4 event carrying hide_args as hideArgs and the open's close data as
        // args. A hidden browser still counts as opened.
        LuaCall.invoke("WEBVIEW_OPERATOR", "{\"op\":\"hide\",\"hide_args\":\"h\"}", null);
        JSONObject hide = next("WEBVIEW_EVENT", 4);
        assertEquals("h", hide.getString("hideArgs"));
        assertEquals("cd", hide.getString("args"));
        assertEquals("true", LuaCall.sync_call("WEBVIEW_IS_OPENED", "{}", null));

        // closeBrowser from the page closes through the main looper. First comes a kind 3 event of
        // type 3, then a kind 1 event with type "close", the close data and the page URL. After
        // that the browser is no longer opened and the queue is empty.
        prompt(wv, url, "{\"name\":\"closeBrowser\"}");
        idle();
        assertEquals(3, next("WEBVIEW_EVENT", 3).getInt("type"));
        JSONObject close = next("WEBVIEW_EVENT", 1);
        assertEquals("close", close.getString("type"));
        assertEquals("cd", close.getString("args"));
        assertEquals(url, close.getString("url"));
        assertEquals("false", LuaCall.sync_call("WEBVIEW_IS_OPENED", "{}", null));
        assertNull(LuaCall.tick());
    }

    @Test
    public void fileChooserHandsPickedFileToPage() throws Exception {
        BrowserWebView wv = open("https://example.com/up");
        // The chooser can only start when some activity handles an openable GET_CONTENT of any
        // type, so one is registered. onShowFileChooser starts it for a result with
        // FILE_CHOOSER_RESULT_CODE, and an OK result with a data URI reaches the page's callback
        // as a one-element array.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.files";
        picker.activityInfo.name = "com.files.Pick";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), picker);
        Uri[][] got = new Uri[1][];
        assertTrue(wv.getWebChromeClient().onShowFileChooser(wv, v -> got[0] = v, null));
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(BrowserWebView.FILE_CHOOSER_RESULT_CODE, req.requestCode);
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://f/1")));
        assertEquals("content://f/1", got[0][0].toString());
        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        idle();
    }

    @Test
    public void alipayAuthAnswersCancelledToPage() throws Exception {
        String url = "https://example.com/pay";
        BrowserWebView wv = open(url);
        // The answer reaches the page as an evaluated script that may arrive after the prompt
        // returns. The loop therefore sleeps 50 ms and idles up to 100 times, about five seconds,
        // until a script shows up.
        prompt(wv, url, "{\"name\":\"alipayAuthV2\",\"id\":\"9\",\"args\":{\"authInfo\":\"app_id=1\"}}");
        for (int i = 0; i < 100 && shadowOf(wv).getLastEvaluatedJavascript() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // The regex keeps the second argument of nativeCallback(9, ...). That argument's retval is
        // itself a JSON string, so it is parsed again to read resultStatus.
        JSONObject ret = new JSONObject(shadowOf(wv).getLastEvaluatedJavascript().replaceAll(".*nativeCallback\\(9,(.*)\\)$", "$1"));
        assertEquals("6001", new JSONObject(ret.getString("retval")).getString("resultStatus"));
        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        idle();
    }

    @Test
    public void floaterOpensTalksAndCloses() throws Exception {
        // FLOATER open answers callback 5 with the floater id after idle. That id addresses every
        // later FLOATER call and is also the event number of the floater's own events.
        LuaCall.async_call("FLOATER", 5, "{\"op\":\"open\",\"url\":\"https://example.com/f\",\"injection\":" + INJ + ",\"width\":300,\"height\":200}", null);
        idle();
        int id = next("ASYNC_CALL", 5).getInt("id");
        String isOpened = "{\"op\":\"is_opened\",\"id\":" + id + "}";
        assertTrue(new JSONObject(LuaCall.sync_call("FLOATER", isOpened, null)).getBoolean("value"));
        // The floater is added as the last child of the activity's content view, with the width
        // asked for. A floaterNativeAction call from its page queues a FLOATER event whose json is
        // the call's args.
        ViewGroup content = act.findViewById(android.R.id.content);
        BrowserWebView wv = (BrowserWebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(300, wv.getLayoutParams().width);
        prompt(wv, "https://example.com/f", "{\"name\":\"floaterNativeAction\",\"args\":{\"x\":1}}");
        assertEquals(1, next("FLOATER", id).getInt("x"));

        // Closing answers succ, then queues the page-state event followed by a kind 1 event with
        // the page URL. The web view is detached, and is_opened turns false.
        assertTrue(new JSONObject(LuaCall.sync_call("FLOATER", "{\"op\":\"close\",\"id\":" + id + "}", null)).getBoolean("succ"));
        next("WEBVIEW_EVENT", 3);
        assertEquals("https://example.com/f", next("WEBVIEW_EVENT", 1).getString("url"));
        assertNull(wv.getParent());
        assertFalse(new JSONObject(LuaCall.sync_call("FLOATER", isOpened, null)).getBoolean("value"));
    }

    @Test
    public void googlePurchaseItemsFromBilling() throws Exception {
        // With nothing owned, the answer is succ with an empty data array.
        LuaCall.async_call("GET_GOOGLE_PURCHASE_ITEMS", 3, "{}", null);
        idle();
        JSONObject none = next("ASYNC_CALL", 3);
        assertTrue(none.getBoolean("succ"));
        assertEquals(0, none.getJSONArray("data").length());

        // OWNED is static and outlives the test, so it is cleared in finally even when an
        // assertion fails. Each owned purchase appears with the orderId from its JSON and its
        // signature.
        BillingClient.OWNED.add(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"gem\"}", "sig"));
        try {
            LuaCall.async_call("GET_GOOGLE_PURCHASE_ITEMS", 6, "{}", null);
            idle();
            JSONObject p = next("ASYNC_CALL", 6).getJSONArray("data").getJSONObject(0);
            assertEquals("GPA.1", p.getString("orderId"));
            assertEquals("sig", p.getString("signature"));
        } finally {
            BillingClient.OWNED.clear();
        }
    }
}
