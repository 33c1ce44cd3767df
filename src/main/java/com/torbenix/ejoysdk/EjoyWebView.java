/*
 * Routes Lua's WEBVIEW calls to the one browser dialog kept in the static current field, which
 * every method here reads. open dismisses any previous dialog before showing a new one; close and
 * onBrowserClosed clear current, so later calls find nothing open. operator and capture act on the
 * dialog's web view only while both the view and the dialog exist, and answer failure otherwise.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torbenix.ejoysdk.browser.BrowserDialogFragment;
import com.torbenix.ejoysdk.browser.BrowserWebView;
import com.torbenix.ejoysdk.utils.JsonUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Lua's WEBVIEW_* calls on the browser dialog (one open at a time).
 */
public class EjoyWebView {
    /**
     * The dialog shown by the last open, or null once it has been closed or dismissed.
     */
    private static BrowserDialogFragment current;

    /** {"url", "injection", "option", "transparent", "close_event_data"} */
    public static void open(JSONObject j, byte[] chunk) {
        // The old dialog is dismissed before current is replaced; the identity check in
        // onBrowserClosed keeps its close from clearing the new one.
        if (current != null) {
            current.dismissAllowingStateLoss();
        }
        Activity activity = EjoySDK.getInstance().getCtx();
        current = BrowserDialogFragment.newInstance(j.optString("url"), text(j, "injection"), text(j, "option"),
                j.optBoolean("transparent", false), j.optString("close_event_data"));
        FragmentManager fm = activity.getFragmentManager();
        current.show(fm, "ejoy_browser");
        // Runs the show transaction now, so the dialog and its web view are built before later
        // calls ask for them.
        fm.executePendingTransactions();
    }

    /**
     * Injection and option travel as JSON text: a nested object becomes its string form, a string
     * stays as given, and a missing key becomes "{}".
     */
    private static String text(JSONObject j, String key) {
        Object o = j.opt(key);
        return o == null ? "{}" : o.toString();
    }

    public static void close(JSONObject j, byte[] chunk) {
        if (current != null) {
            // current is cleared before dismissing, so the onBrowserClosed that follows finds it
            // already null.
            BrowserDialogFragment f = current;
            current = null;
            f.dismissAllowingStateLoss();
        }
    }

    /** The dialog was dismissed (close button, back, page or Lua). */
    public static void onBrowserClosed(BrowserDialogFragment f) {
        // Clears only when the dismissed dialog is still the current one, so a dialog that a newer
        // open replaced cannot clear its successor.
        if (current == f) {
            current = null;
        }
    }

    public static Boolean isOpened(JSONObject j, byte[] chunk) {
        return current != null;
    }

    /** {"script"}: runs it in the page. */
    public static void callJS(JSONObject j) {
        BrowserWebView view = webView();
        if (view != null) {
            view.callJS(j.optString("script"));
        }
    }

    /**
     * Same as operator, but the result is dropped for callers that need no answer.
     */
    public static void invokeOperator(JSONObject j) {
        operator(j);
    }

    /**
     * {"op": hide (with "hide_args"), show, reload, go_back, get_url, show_close_btn (with "show")}
     * -> {"succ", "value"}.
     */
    public static JSONObject operator(JSONObject j) {
        JSONObject ret = new JSONObject();
        BrowserWebView view = webView();
        // getDialog is null before the dialog is created or after it is torn down; in that case
        // the switch is skipped and every op reports failure.
        Dialog dialog = current == null ? null : current.getDialog();
        boolean succ = view != null && dialog != null;
        if (succ) {
            switch (j.optString("op")) {
                case "hide":
                    dialog.hide();
                    view.sendHideBrowserEvent(j.optString("hide_args"));
                    break;
                case "show":
                    dialog.show();
                    break;
                case "reload":
                    view.reload();
                    break;
                case "go_back":
                    // go_back reports false and does nothing when the page has no history.
                    succ = view.canGoBack();
                    if (succ) {
                        view.goBack();
                    }
                    break;
                case "get_url":
                    JsonUtil.pubObject(ret, "value", view.getUrl());
                    break;
                case "show_close_btn":
                    boolean show = j.optBoolean("show", true);
                    // Stored in the option as well as applied to the nav bar's button.
                    current.getOption().hideCloseBtn = !show;
                    current.getNavBar().showCloseBtn(show);
                    break;
                // Unknown ops report failure even while a dialog is open.
                default:
                    succ = false;
            }
        }
        JsonUtil.pubObject(ret, "succ", succ);
        return ret;
    }

    /** Answers {"succ","width","height"} with the page drawn as PNG in the chunk. */
    public static void capture(int cbid, JSONObject j, byte[] chunk) {
        JSONObject ret = new JSONObject();
        BrowserWebView view = webView();
        // createBitmap rejects a zero width or height, so a view that has not been laid out is
        // answered with a message instead.
        if (view == null || view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {
            JsonUtil.pubObject(ret, "succ", false);
            JsonUtil.pubObject(ret, "msg", view == null ? "webview not opened" : "webview has no size");
            LuaCall.onAsyncCallResponse(cbid, ret, null);
            return;
        }
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        // The view is drawn into an ARGB bitmap of its measured size and encoded as PNG, which
        // ignores the quality value. The bitmap is then freed. For example, a 720x1280 view
        // answers width 720 and height 1280, with the PNG bytes as the chunk.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        JsonUtil.pubObject(ret, "succ", true);
        JsonUtil.putInt(ret, "width", w);
        JsonUtil.putInt(ret, "height", h);
        LuaCall.onAsyncCallResponse(cbid, ret, out.toByteArray());
    }

    /**
     * Null when no dialog is current or when it has not built its web view yet.
     */
    private static BrowserWebView webView() {
        return current == null ? null : current.getWebView();
    }
}
