/*
 * Keeps one shared progress dialog: show builds it on first use as non-cancelable and
 * indeterminate, then only updates its message, and dismiss hides it and clears the field so the
 * next show builds a new one.
 */
package com.torbenix.ejoysdk;

import android.app.ProgressDialog;

import org.json.JSONObject;

/**
 * LOADING_SHOW / LOADING_DISMISS: one modal progress dialog with the text "msg".
 */
public class EjoyLoading {
    private static ProgressDialog dialog;

    public static void show(JSONObject j) {
        if (dialog == null) {
            dialog = new ProgressDialog(EjoySDK.getInstance().getCtx());
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
        }
        dialog.setMessage(j.optString("msg"));
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
