package cn.dallevan.channel.huawei.impl;

import android.app.Activity;
import android.util.Pair;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.channel.huawei.channelutils.ErrorUtils;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

/**
 * The IAP client requests the channel makes.
 */
public class IapRequestHelper {
    private static final String TAG = "IapRequestHelper";

    /** Asks for the purchase page of productId; the order id goes along as developer payload. */
    public static void createPurchaseIntent(IapClient client, String productId, String developerPayload, int priceType,
                                            final IapApiCallback<PurchaseIntentResult> callback) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload(developerPayload);
        client.createPurchaseIntent(req).addOnSuccessListener(callback::onSuccess).addOnFailureListener(callback::onFail);
    }

    /** Opens the page the status leads to, its result coming back to onActivityResult with reqCode. */
    public static void startResolutionForResult(Activity activity, Status status, int reqCode) {
        if (status.hasResolution()) {
            status.startResolutionForResult(activity, reqCode);
        } else {
            LogHelper.w(TAG, "status has no resolution, code:" + status.getStatusCode());
        }
    }

    /** Consumes a delivered purchase; the outcome is only logged. */
    public static void consumeOwnedPurchase(IapClient client, String purchaseToken) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        client.consumeOwnedPurchase(req).addOnSuccessListener(result -> LogHelper.d(TAG, "consumeOwnedPurchase success"))
                .addOnFailureListener(e -> {
                    Pair<Integer, String> pair = ErrorUtils.getStatusForException(e);
                    LogHelper.w(TAG, "consumeOwnedPurchase failed, code:" + pair.first + ", msg:" + pair.second);
                });
    }

    /** One page of owned purchases of priceType; continuationToken is null for the first page. */
    public static void obtainOwnedPurchases(IapClient client, int priceType, String continuationToken,
                                            final IapApiCallback<OwnedPurchasesResult> callback) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        req.setContinuationToken(continuationToken);
        client.obtainOwnedPurchases(req).addOnSuccessListener(callback::onSuccess).addOnFailureListener(callback::onFail);
    }
}
