// Stand-in for Google Play Billing's BillingResult: a response code and a debug message.
package com.android.billingclient.api;

public class BillingResult {
    private final int code;
    private final String msg;

    public BillingResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getResponseCode() {
        return code;
    }

    public String getDebugMessage() {
        return msg;
    }
}
