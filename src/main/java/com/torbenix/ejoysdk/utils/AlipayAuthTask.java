package com.torbenix.ejoysdk.utils;

import android.app.Activity;

import com.alipay.sdk.app.AuthTask;

import java.util.Map;

/**
 * Alipay sign-in through the Alipay SDK's AuthTask; blocks, so run it off the main thread.
 */
public class AlipayAuthTask {
    public static Map<String, String> authV2(Activity activity, String authInfo, boolean showLoading) {
        return new AuthTask(activity).authV2(authInfo, showLoading);
    }

    public static String auth(Activity activity, String oauthInfo, boolean showLoading) {
        return new AuthTask(activity).auth(oauthInfo, showLoading);
    }
}
