// Stand-in for HMS In-App Purchases' client. The purchase page answers cancelled unless its answer Intent says
// otherwise; nothing is owned unless a test queues pages (an OwnedPurchasesResult or an Exception each) in ownedPages.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IapClient {
    public static final LinkedList<Object> ownedPages = new LinkedList<>();
    public static final List<String> pageTokens = new ArrayList<>();
    public static final List<String> consumed = new ArrayList<>();

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent page = new Intent("com.huawei.hms.iap.PURCHASE").putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.result(new PurchaseIntentResult(new Status(0, "success", page)));
    }

    /** Extras of the page's answer: returnCode (cancelled if absent), errMsg, inAppPurchaseData, inAppDataSignature. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL), data.getStringExtra("errMsg"),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        pageTokens.add(req.getContinuationToken());
        Object page = ownedPages.poll();
        if (page instanceof Exception) return Task.error((Exception) page);
        return Task.result(page != null ? (OwnedPurchasesResult) page
                : new OwnedPurchasesResult(new ArrayList<String>(), new ArrayList<String>(), null));
    }

    public Task<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        consumed.add(req.getPurchaseToken());
        return Task.result(null);
    }
}
