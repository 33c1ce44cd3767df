// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), only what
// shop.play.Google calls. The store holds no purchases unless a test adds one to OWNED.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final List<Purchase> OWNED = new ArrayList<>();

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    /**
     * Answers OK at once, on the calling thread; Play Billing connects to the store
     * asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * Ignores productType and answers at once with OWNED.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(OWNED));
    }

    public void endConnection() {
    }
}
