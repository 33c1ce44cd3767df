/*
 * Declares string names for purchase-query, delivery and error events. It logs each reported event
 * at error level as a single line: the event name followed by the params' entries.
 */
package cn.dallevan.channel.huawei.impl;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;

import java.util.Iterator;
import java.util.Map;

public class ChannelEvent {

    public static String INIT_QUERY_PURCHASES = "init_query_purchases"; // 初始化期间，处理未发货
    public static String HW_QUERY_EMPTY = "hw_query_empty";
    public static String HW_QUERY_NEED_DELIVER = "hw_query_need_deliver"; // 需要sdk发货
    public static String HW_QUERY_ERROR = "hw_query_error";
    public static String ERROR_MSG = "error_msg";
    public static String ERROR_CODE = "error_code";
    public static String PAY_QUERY_PURCHASES = "pay_query_purchases"; // 支付过程中，处理未发货
    public static String PAY_ERROR_QUERY_PURCHASES = "pay_error_query_purchases"; // 支付过程中，处理未发货

    public static String DELIVER_PRODUCT_SUCC = "deliver_product_succ";
    public static String DELIVER_PRODUCT_FAIL = "deliver_product_fail";
    public static String DELIVER_PRODUCT_HUAWEI = "deliver_product_huawei"; // 华为发货
    public static String DELIVER_PRODUCT = "deliver_product";
    /**
     * Shorthand that logs only the event name.
     */
    public static void reportEvent(String msg) {
        reportEvent(msg, null);
    }

    public static void reportEvent(String msg, SDKParams sdkParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("event:");
        sb.append(msg);
        // With null or empty params, only "event:" plus msg is logged. Otherwise each entry is
        // appended in the params' iteration order.
        if (sdkParams != null && !sdkParams.isEmpty()) {
            for (Iterator<Map.Entry<String, Object>> iterator = sdkParams.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Object> entry = iterator.next();
                // The output looks like event:hw_query_error&error_code:-1&error_msg:x.
                sb.append("&").append(entry.getKey()).append(":").append(entry.getValue());
            }
        }
        // Error level is used for every report, whatever the event.
        LogHelper.e(sb.toString());
    }
}
