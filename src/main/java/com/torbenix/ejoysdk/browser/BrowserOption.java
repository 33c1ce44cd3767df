/*
 * Parses the option JSON once into public fields; text that does not parse leaves every field at
 * its default of false or empty.
 */
package com.torbenix.ejoysdk.browser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Browser options from Lua's JSON, keyed by the field names.
 */
public class BrowserOption {
	public boolean hideCloseBtn;
	public String fallbackUrl;
	public boolean statPerformance;
	public boolean statError;
	public boolean statOpen;
	/**
	 * The key is read with exactly this spelling, enbaleAutoMediaPlayback, so Lua must send it
	 * that way.
	 */
	public boolean enbaleAutoMediaPlayback;
	public boolean disableAutoFontSize;

	public BrowserOption(String json) {
		JSONObject j;
		try {
			j = new JSONObject(json);
		} catch (JSONException e) {
			j = new JSONObject();
		}
		hideCloseBtn = j.optBoolean("hideCloseBtn", false);
		fallbackUrl = j.optString("fallbackUrl", "");
		statPerformance = j.optBoolean("statPerformance", false);
		statError = j.optBoolean("statError", false);
		statOpen = j.optBoolean("statOpen", false);
		enbaleAutoMediaPlayback = j.optBoolean("enbaleAutoMediaPlayback", false);
		disableAutoFontSize = j.optBoolean("disableAutoFontSize", false);
	}
}
