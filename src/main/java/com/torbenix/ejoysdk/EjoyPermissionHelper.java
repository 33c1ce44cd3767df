package com.torbenix.ejoysdk;

import android.app.Activity;

import com.torbenix.ejoysdk.grant.GrantManager;

/**
 * Sends the user to the app's own settings page.
 */
public class EjoyPermissionHelper {
    public static void gotoAppSettings(Activity activity) {
        GrantManager.gotoCommonPermissionSettings(activity);
    }
}
