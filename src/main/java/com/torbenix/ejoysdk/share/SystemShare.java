/*
 * Builds one plain-text ACTION_SEND intent from the request's "text" and "subject", then either
 * wraps it in a system chooser or pins it to a single package. Both paths launch through start,
 * which uses the SDK's current Activity. Each handled outcome reaches Lua once through answer as
 * {"succ","msg"} on the request's cbid.
 */
package com.torbenix.ejoysdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import org.json.JSONObject;

/**
 * Shares "text" (with "subject") through ACTION_SEND: to the system chooser ("title") or to one
 * app ("package"). Answers cbid once the share screen is started, or with why it is not.
 */
public class SystemShare {

    public static void share(int cbid, JSONObject j, byte[] chunk) {
        start(cbid, Intent.createChooser(sendIntent(j), j.optString("title")));
    }

    public static void shareToApp(int cbid, JSONObject j, byte[] chunk) {
        // resolveActivity looks in the given package for an activity that accepts this send. Null
        // means there is none, so Lua gets "app not installed" and nothing is launched.
        Intent intent = sendIntent(j).setPackage(j.optString("package"));
        if (intent.resolveActivity(EjoySDK.getInstance().getCtx().getPackageManager()) == null) {
            answer(cbid, false, "app not installed");
        } else {
            start(cbid, intent);
        }
    }

    private static Intent sendIntent(JSONObject j) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, j.optString("text"))
                .putExtra(Intent.EXTRA_SUBJECT, j.optString("subject"));
    }

    private static void start(int cbid, Intent intent) {
        Activity activity = EjoySDK.getInstance().getCtx();
        try {
            activity.startActivity(intent);
            // succ true only means the share screen was started, not that the user finished
            // sharing.
            answer(cbid, true, "");
        } catch (ActivityNotFoundException e) {
            // A launch that no activity can handle is answered with the exception's message
            // instead of being thrown to the caller.
            answer(cbid, false, e.getMessage());
        }
    }

    private static void answer(int cbid, boolean succ, String msg) {
        JSONObject ret = new JSONObject();
        JsonUtil.pubObject(ret, "succ", succ);
        JsonUtil.putString(ret, "msg", msg);
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }
}
