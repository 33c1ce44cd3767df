// Stand-in for HMS In-App Purchases' OrderStatusCode.
package com.huawei.hms.iap.entity;

public class OrderStatusCode {
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_PRODUCT_OWNED = 60051;
}
