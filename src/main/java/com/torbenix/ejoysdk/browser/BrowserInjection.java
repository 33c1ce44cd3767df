package com.torbenix.ejoysdk.browser;

import android.net.Uri;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-domain settings handed in with the page: {"domain": {"transparent":..,"startupData":{..}}}.
 * A page may use the jsinterface:// calls only when its host has an item here.
 */
public class BrowserInjection {
	private JSONObject items;

	public BrowserInjection(String json) {
		try {
			items = new JSONObject(json);
		} catch (JSONException e) {
			items = new JSONObject();
		}
	}

	/** The item of the url's host (the domain itself or a subdomain of it), or null. */
	public JSONObject getItemByUrl(String url) {
		if (url == null) {
			return null;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return null;
		}
		host = host.toLowerCase();
		Iterator<String> keys = items.keys();
		while (keys.hasNext()) {
			String domain = keys.next();
			String d = domain.toLowerCase();
			if (host.equals(d) || host.endsWith("." + d)) {
				return items.optJSONObject(domain);
			}
		}
		return null;
	}
}
