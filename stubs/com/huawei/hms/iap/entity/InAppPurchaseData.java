// Stand-in for HMS In-App Purchases' InAppPurchaseData: reads purchaseState, purchaseToken, developerPayload, productId.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String data) throws JSONException {
        json = new JSONObject(data);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    /**
     * Only PURCHASED is defined; HMS also defines CANCELED and REFUNDED.
     */
    public static class PurchaseState {
        public static final int PURCHASED = 0;
    }
}
