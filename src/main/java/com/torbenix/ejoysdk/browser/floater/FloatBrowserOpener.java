/*
 * Keeps every open floater in a static map from id to its web view; open fills it and close
 * empties it. Ids come from a counter that is not reset, so they are not reused. The async operate
 * only wraps the other operate's result into a Lua answer. Every op except open and is_opened
 * fails when the id is not in the map.
 */
package com.torbenix.ejoysdk.browser.floater;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.browser.BrowserInjection;
import com.torbenix.ejoysdk.browser.BrowserWebView;
import com.torbenix.ejoysdk.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * FLOATER: small browsers floating over the game's view, by id. Ops: open ("url", "injection",
 * "transparent", "x", "y", "width", "height"), close, show, hide, call_js ("script"), is_opened.
 * A page's floaterNativeAction reaches Lua as event FLOATER with the floater's id.
 */
public class FloatBrowserOpener {
    private static final Map<Integer, BrowserWebView> floaters = new HashMap<>();
    private static int nextId = 1;

    /** Async: the same ops, answered through the cbid (open builds views, so Lua calls it here). */
    public static void operate(int cbid, JSONObject j, byte[] chunk) {
        LuaCall.onAsyncCallResponse(cbid, operate(j, chunk), null);
    }

    /** Returns {"succ", "id"} or {"succ", "value"}. */
    public static JSONObject operate(JSONObject j, byte[] chunk) {
        JSONObject ret = new JSONObject();
        // A missing id reads as 0, which open never hands out because ids start at 1, so the
        // lookup finds nothing.
        final int id = j.optInt("id");
        BrowserWebView view = floaters.get(id);
        boolean succ = view != null;
        switch (j.optString("op")) {
            case "open":
                Activity activity = EjoySDK.getInstance().getCtx();
                // Taken up front so the listener below reports this floater's own id.
                final int newId = nextId++;
                view = new BrowserWebView(activity);
                view.setTransparentable(j.optBoolean("transparent", false));
                Object injection = j.opt("injection");
                view.setInjection(new BrowserInjection(injection == null ? "{}" : injection.toString()));
                // The page's native action reaches Lua with this id and its args, or with an empty
                // object when there are none.
                view.setWebViewJSNativeActionListener((v, args) ->
                        LuaCall.sendEventToLua("FLOATER", newId, args == null ? new JSONObject() : args, null));
                int w = j.optInt("width");
                int h = j.optInt("height");
                // A width or height of 0 or less fills the parent in that direction; for example,
                // width 300 and height 0 give a view 300 pixels wide and full height.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w > 0 ? w : ViewGroup.LayoutParams.MATCH_PARENT,
                        h > 0 ? h : ViewGroup.LayoutParams.MATCH_PARENT);
                // x and y become left and top margins inside the Activity's content area.
                lp.leftMargin = j.optInt("x");
                lp.topMargin = j.optInt("y");
                activity.addContentView(view, lp);
                view.loadUrl(j.optString("url"));
                // open succeeds whatever id the request carries, and answers the new id.
                floaters.put(newId, view);
                JsonUtil.putInt(ret, "id", newId);
                succ = true;
                break;
            case "close":
                if (succ) {
                    // The map entry goes first, so later calls on this id fail. The view is then
                    // detached, sends its close event and is destroyed.
                    floaters.remove(id);
                    ((ViewGroup) view.getParent()).removeView(view);
                    view.sendCloseBrowserEvent();
                    view.destroy();
                }
                break;
            case "show":
            case "hide":
                if (succ) {
                    view.setVisibility("show".equals(j.optString("op")) ? View.VISIBLE : View.GONE);
                }
                break;
            case "call_js":
                if (succ) {
                    view.callJS(j.optString("script"));
                }
                break;
            case "is_opened":
                // is_opened itself always succeeds; the answer is in value.
                JsonUtil.pubObject(ret, "value", succ);
                succ = true;
                break;
            // Unknown ops report failure.
            default:
                succ = false;
        }
        JsonUtil.pubObject(ret, "succ", succ);
        return ret;
    }
}
