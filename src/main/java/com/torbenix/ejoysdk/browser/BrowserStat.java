/*
 * Times each url by pairing its load start with its load end, and sends resource errors and
 * performance data as events. Within this class, only the load-time upload depends on allowStat.
 */
package com.torbenix.ejoysdk.browser;

import com.torbenix.ejoysdk.utils.JFUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Load times (when statOpen allows), resource errors and page performance of the browser,
 * reported through JFUtil.
 */
public class BrowserStat {
	private static final String EVENT = "sdk.lua.action";
	/**
	 * Start time per url. An entry stays until its load is reported, and a second start for the
	 * same url overwrites the first.
	 */
	private final Map<String, Long> loadStarts = new HashMap<>();
	private boolean allowStat = false;

	public void setAllowStat(boolean allow) {
		allowStat = allow;
	}

	public void onUrlLoad(String url) {
		loadStarts.put(url, System.currentTimeMillis());
	}

	/** Reports the url's load time; returns the time its load started (0 if that wasn't seen). */
	public long onUrlLoaded(String url, boolean hasError, long wvInitTime) {
		// Removing the entry means a second finish for the same url is not reported again.
		Long start = loadStarts.remove(url);
		if (start == null) {
			return 0;
		}
		// For example, a start at 1000 and a finish at 1350 give cost 350; with wvInitTime 900,
		// init_cost is 100.
		long cost = System.currentTimeMillis() - start;
		Map<String, String> attr = new HashMap<>();
		attr.put("url", url);
		attr.put("has_error", String.valueOf(hasError));
		attr.put("cost", String.valueOf(cost));
		if (wvInitTime > 0) {
			attr.put("init_cost", String.valueOf(start - wvInitTime));
		}
		// The time is measured and returned either way; only the upload depends on allowStat.
		if (allowStat) {
			JFUtil.uploadEvent(EVENT, "ejoy_webview_load", attr);
		}
		return start;
	}

	public void statResource(String pageUrl, String url, int code, String desc) {
		Map<String, String> attr = new HashMap<>();
		attr.put("page", pageUrl);
		attr.put("url", url);
		attr.put("code", String.valueOf(code));
		attr.put("desc", desc);
		JFUtil.uploadEvent(EVENT, "ejoy_webview_resource_error", attr);
	}

	public void performance(String json) {
		Map<String, String> attr = new HashMap<>();
		attr.put("data", json);
		JFUtil.uploadEvent(EVENT, "ejoy_webview_performance", attr);
	}
}
