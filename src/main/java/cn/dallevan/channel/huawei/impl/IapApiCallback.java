/*
 * Callback for asynchronous IAP requests, carrying a result or an exception.
 */
package cn.dallevan.channel.huawei.impl;

public interface IapApiCallback<T> {
    void onSuccess(T result);
    void onFail(Exception e);
}
