/*
 * Shows at most one tracked alert dialog built from the request's JSON, and tells the async
 * callback cbid how it ended once it is dismissed. A button click only records which button was
 * used; the reply itself is sent from the dismiss listener. So a dismissal by a button, by close
 * or by a newer open all answer that dialog's own cbid.
 */
package com.torbenix.ejoysdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.UIHandler;

import org.json.JSONObject;

/**
 * MODAL_OPEN shows a dialog ("title", "content", button texts "ok_text" and, if given,
 * "cancel_text") and answers once when it goes away: {"button":"ok"|"cancel"|"close"}.
 * MODAL_CLOSE closes it.
 */
public class EjoyModal {
    private static AlertDialog dialog;

    public static void open(final int cbid, JSONObject j, byte[] chunk) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // One-slot array so the click listeners can change the result; it stays "close" when no
        // button was pressed before the dismissal.
        final String[] button = {"close"};
        AlertDialog.Builder builder = new AlertDialog.Builder(EjoySDK.getInstance().getCtx())
                .setTitle(j.optString("title"))
                .setMessage(j.optString("content"))
                .setCancelable(false)
                .setPositiveButton(j.optString("ok_text", "OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        button[0] = "ok";
                    }
                });
        if (j.has("cancel_text")) {
            builder.setNegativeButton(j.optString("cancel_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    button[0] = "cancel";
                }
            });
        }
        final AlertDialog d = builder.create();
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                // Clears the field only if it still refers to this dialog, so a late dismissal of
                // a replaced dialog leaves the newer one tracked.
                if (dialog == d) {
                    dialog = null;
                }
                JSONObject result = new JSONObject();
                JsonUtil.putString(result, "button", button[0]);
                LuaCall.onAsyncCallResponse(cbid, result, null);
            }
        });
        dialog = d;
        d.show();
    }

    public static void close() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
