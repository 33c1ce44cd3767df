/*
 * Keeps track of which page asked, by its callback id, while the request goes to Lua, then hands
 * Lua's answer back to that page. jsNotifyLua and callbackJS share the pending map, guarded by
 * this object's lock.
 */
package com.torbenix.ejoysdk.browser.channel;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.browser.BrowserWebView;
import com.torbenix.ejoysdk.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Carries a page's notifyLua call to Lua (WEBVIEW_EVENT 0) and Lua's answer
 * (WEBVIEW_CALLBACK_JS {"cbid","data"}) back to the page that asked.
 */
public class WebViewChannel {
	private static final int JSARGS_EVENT = 0;
	private static final WebViewChannel INSTANCE = new WebViewChannel();

	/** A page that can be answered by its callback id. */
	public interface JSCallback {
		void jsCallback(String callbackId, String retJson);
	}

	/**
	 * Maps callback id to the waiting page. The first answer removes the entry, so a repeated
	 * answer for the same id finds nothing.
	 */
	private final Map<String, JSCallback> pending = new HashMap<>();

	public static WebViewChannel instance() {
		return INSTANCE;
	}

	public synchronized JSONObject jsNotifyLua(JSCallback view, String url, JSONObject item, JSONObject args, String callbackId) {
		JSONObject result = new JSONObject();
		JsonUtil.pubObject(result, "url", url);
		JsonUtil.pubObject(result, "item", item);
		JsonUtil.pubObject(result, "args", args);
		JsonUtil.pubObject(result, "cbid", callbackId);
		// A page that asks without a callback id gets no answer later.
		if (callbackId != null && !callbackId.isEmpty()) {
			pending.put(callbackId, view);
		}
		LuaCall.sendWebViewEvent(JSARGS_EVENT, result, null);
		// The page always gets an empty object at once; the real result arrives later through
		// jsCallback.
		return new JSONObject();
	}

	public void callbackJS(JSONObject j) {
		String cbid = j.optString("cbid");
		JSCallback view;
		synchronized (this) {
			// The lookup happens under the lock, but the page is called outside it.
			view = pending.remove(cbid);
		}
		if (view != null) {
			Object data = j.opt("data");
			// An object answer is passed as an object; anything else is passed as its text, with
			// null becoming empty text.
			view.jsCallback(cbid, data instanceof JSONObject ? BrowserWebView.createJsPromptText((JSONObject) data, "")
					: BrowserWebView.createJsPromptText(data == null ? "" : data.toString(), ""));
		}
	}
}
