/*
 * Delivers in-app purchases. Each purchase record and its signature go to the server's
 * pay.order.notify service, and the purchase is consumed through IapRequestHelper only after that
 * request succeeds. beginQueryPurchases re-delivers owned consumable purchases, paging with
 * continuation tokens and calling deliverProduct for each record. The static mIsQueryingPurchase
 * flag allows one query chain at a time. It is set when a page request starts and cleared on a
 * null result, a failure or the last page. Progress and errors are reported as ChannelEvent
 * events.
 */
package cn.dallevan.channel.huawei.impl;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.JsonObject;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.Task;
import cn.dallevan.channel.huawei.channelutils.ErrorUtils;
import cn.dallevan.channel.huawei.channelutils.InnerCallback;
import cn.dallevan.ftimpl.protocol.expansion.FTRequestEX;
import cn.dallevan.ftimpl.protocol.expansion.FTResponseEX;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IapQuery {
    private static final String TAG = "IapQuery";

    private static final String SERVICE_PAY_ORDER_NOTIFY = "pay.order.notify";
    /**
     * Guards beginQueryPurchases so that a second query chain cannot start while pages are still
     * being fetched.
     */
    private static boolean mIsQueryingPurchase = false;
    private static boolean mIsDeliverProductFailed = false;

    /**
     * Consumes the purchase only if its state is PURCHASED. Any other state, or a JSON parse
     * error, returns without consuming.
     */
    private static void deliverProductToHuawei(IapClient client, String inAppPurchaseData) {
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            int purchaseState = inAppPurchaseDataBean.getPurchaseState();
            if (purchaseState != InAppPurchaseData.PurchaseState.PURCHASED) {
                LogHelper.w(TAG, "delivery failure: getPurchaseState() != InAppPurchaseData.PurchaseState.PURCHASED!");
                return;
            }

            String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
            SDKParams sdkParams = new SDKParams();
            // The developer payload is reported as the order id.
            sdkParams.put("order_id", inAppPurchaseDataBean.getDeveloperPayload());
            sdkParams.put("product_id", inAppPurchaseDataBean.getProductId());
            ChannelEvent.reportEvent(ChannelEvent.DELIVER_PRODUCT_HUAWEI, sdkParams);

            // The log below follows this call and does not inspect any consume result.
            IapRequestHelper.consumeOwnedPurchase(client, purchaseToken);
            LogHelper.d(TAG, "delivery success");
        } catch (JSONException e) {
            LogHelper.w(TAG, "delivery:" + e.getMessage());
        }
    }

    /**
     * The server notify must succeed before deliverProductToHuawei runs, so a failed notify leaves
     * the purchase unconsumed. Deliveries started by the query pass a null callback.
     */
    public static void deliverProduct(final IapClient client, final String inAppPurchaseData, String inAppDataSignature, final InnerCallback callback) {
        final SDKParams payEventParams = new SDKParams();
        try {
            // This parse only feeds the event parameters. If it fails, the failure is logged and
            // the raw data is still sent to the server.
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            payEventParams.put("order_id", inAppPurchaseDataBean.getDeveloperPayload());
            payEventParams.put("product_id", inAppPurchaseDataBean.getProductId());
            ChannelEvent.reportEvent(ChannelEvent.DELIVER_PRODUCT, payEventParams);
        } catch (JSONException e) {
            LogHelper.w("Hw InAppPurchaseData parse fail, e: " + e.getMessage());
        }

        //将购买信息发送到服务器
        JSONObject body = new JSONObject();
        // Builds the body {"channelEx": {"inAppPurchaseData", "inAppDataSignature"}}. channelEx
        // can be filled after it is attached because the body holds a reference to the same
        // object.
        JSONObject channelEx = new JSONObject();
        try {
            body.put("channelEx", channelEx);
            channelEx.put("inAppPurchaseData", inAppPurchaseData);
            channelEx.put("inAppDataSignature", inAppDataSignature);
        } catch (JSONException e) {
            LogHelper.w(TAG, "deliverProduct data put failed, e:" + e.getMessage());
            e.printStackTrace();
        }

        FTRequestEX.request(SERVICE_PAY_ORDER_NOTIFY, body, new Task.SimpleCallback<FTResponseEX>() {
            @Override
            public void onFailed(FTResponseEX responseEx) {
                // The params object is reused, so the failure event carries order_id and
                // product_id along with the error code and message.
                payEventParams.put(ChannelEvent.ERROR_CODE, responseEx.stateCode()).put(ChannelEvent.ERROR_MSG, responseEx.composeMsg());
                ChannelEvent.reportEvent(ChannelEvent.DELIVER_PRODUCT_FAIL, payEventParams);
                LogHelper.w(TAG, "request SERVICE_PAY_ORDER_NOTIFY failed, " + responseEx.composeMsg());
                if (callback != null) {
                    callback.onFail(responseEx.stateCode(), responseEx.composeMsg());
                }
            }

            @Override
            public void onSuccess(FTResponseEX responseEx) {
                ChannelEvent.reportEvent(ChannelEvent.DELIVER_PRODUCT_SUCC, payEventParams);
                // The response data goes to the callback unchanged once consumption has been
                // started.
                JsonObject jsonObject = responseEx.getDataJson();

                deliverProductToHuawei(client, inAppPurchaseData);
                if (callback != null) {
                    callback.onSucc(jsonObject);
                }
            }
        });
    }

    /**
     * 开始查询已购买但未发货的订单并补发
     */
    public static void beginQueryPurchases(final IapClient client) {
        // A call made while a chain is running is dropped, not queued.
        if (mIsQueryingPurchase) {
            LogHelper.d(TAG, "beginQueryPurchases, already quering, return");
            return;
        }
        LogHelper.d(TAG, "beginQueryPurchases");
        queryPurchases(client, null);
    }

    /**
     * Fetches one page of purchases: a null token asks for the first page, and each later page
     * recurses with the returned continuation token.
     */
    private static void queryPurchases(final IapClient mClient, String token) {
        mIsQueryingPurchase = true;
        // price type 0: consumable products
        IapRequestHelper.obtainOwnedPurchases(mClient, 0, token, new IapApiCallback<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    Log.e(TAG, "queryPurchases result is null");
                    ChannelEvent.reportEvent(ChannelEvent.HW_QUERY_EMPTY);
                    mIsQueryingPurchase = false;
                    return;
                }
                Log.i(TAG, "obtainOwnedPurchases, success");
                // An empty or null list is reported as empty, but the continuation token is still
                // checked below.
                if (result.getInAppPurchaseDataList() == null || result.getInAppPurchaseDataList().size() == 0) {
                    ChannelEvent.reportEvent(ChannelEvent.HW_QUERY_EMPTY);
                } else {
                    ChannelEvent.reportEvent(ChannelEvent.HW_QUERY_NEED_DELIVER);
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                    List<String> inAppSignature = result.getInAppSignature();
                    // Records and signatures are paired by index. Each pair is delivered with no
                    // callback, so per-item outcomes show only in events and logs.
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        String inAppPurchaseData = inAppPurchaseDataList.get(i);
                        String inAppSignatureData = inAppSignature.get(i);
                        deliverProduct(mClient, inAppPurchaseData, inAppSignatureData, null);
                    }
                }

                // The flag stays set while the next page is requested and is cleared only when no
                // token remains.
                if (!TextUtils.isEmpty(result.getContinuationToken())) {
                    // Continue to query for remaining data.
                    LogHelper.d(TAG, "queryPurchases has continuationToken, now continue queryPurchases");
                    queryPurchases(mClient, result.getContinuationToken());
                } else {
                    LogHelper.d(TAG, "queryPurchases NO more continuationToken, queryPurchases complete!");
                    mIsQueryingPurchase = false;
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "obtainOwnedPurchases, type=0, " + e.getMessage());
                Pair<Integer, String> pair = ErrorUtils.getStatusForException(e);
                LogHelper.w(TAG, "queryPurchases failed, code:" + pair.first + ", msg:" + pair.second);
                // Clearing the flag lets a later beginQueryPurchases start again from the first
                // page.
                mIsQueryingPurchase = false;
                SDKParams params = new SDKParams();
                params.put(ChannelEvent.ERROR_CODE, pair.first);
                params.put(ChannelEvent.ERROR_MSG, pair.second);
                ChannelEvent.reportEvent(ChannelEvent.HW_QUERY_ERROR, params);
            }
        });
    }
}
