/*
 * Opens a new BillingClient on each call, connects it, asks for the owned INAPP purchases, closes
 * the connection and reports once through Callback. The setup, disconnect and query callbacks can
 * each try to answer. The shared AtomicBoolean lets only the first of them reach the Callback, so
 * a disconnect after a result, or a result after a disconnect, is dropped. On success each
 * purchase is sent as its original JSON with the signature added.
 */
package com.torbenix.ejoysdk.shop.play;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.torbenix.ejoysdk.EjoySDK;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play billing: the in-app purchases the user owns.
 */
public class Google {
    public interface Callback {
        void onSucc(JSONArray products);

        void onFail(int code, String msg);
    }

    /** Answers once: each owned purchase's JSON with its "signature", or the billing error. */
    public static void getPurchaseItems(final Callback callback) {
        // Claimed by whichever answer path runs first; getAndSet checks and claims in one atomic
        // step, so two callbacks on different threads can't both answer.
        final AtomicBoolean answered = new AtomicBoolean(false);
        final BillingClient client = BillingClient.newBuilder(EjoySDK.getInstance().getAppCtx())
                .enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // The client is closed before answering, so a failed setup leaves no open
                    // connection.
                    client.endConnection();
                    if (!answered.getAndSet(true)) {
                        callback.onFail(result.getResponseCode(), result.getDebugMessage());
                    }
                    return;
                }
                client.queryPurchasesAsync(BillingClient.ProductType.INAPP, (r, purchases) -> {
                    // The client is closed before the answered check, so even a query result that
                    // arrives too late still releases the connection.
                    client.endConnection();
                    if (answered.getAndSet(true)) {
                        return;
                    }
                    if (r.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        callback.onFail(r.getResponseCode(), r.getDebugMessage());
                        return;
                    }
                    JSONArray products = new JSONArray();
                    try {
                        for (Purchase p : purchases) {
                            // The purchase's original JSON is parsed back into an object so that
                            // "signature" can be added as one more key next to Play's own fields.
                            JSONObject o = new JSONObject(p.getOriginalJson());
                            o.put("signature", p.getSignature());
                            products.put(o);
                        }
                    } catch (JSONException e) {
                        // A single purchase that doesn't parse fails the whole answer with ERROR;
                        // the purchases that did parse are not returned.
                        callback.onFail(BillingClient.BillingResponseCode.ERROR, e.getMessage());
                        return;
                    }
                    callback.onSucc(products);
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This can fire after a result was already sent; the flag drops it in that case.
                if (!answered.getAndSet(true)) {
                    callback.onFail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing service disconnected");
                }
            }
        });
    }
}
