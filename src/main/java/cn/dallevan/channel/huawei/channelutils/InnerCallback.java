/*
 * An async result callback that receives either a typed value on success or an error code with a
 * message.
 */
package cn.dallevan.channel.huawei.channelutils;

public interface InnerCallback<T> {
    void onSucc(T t);
    void onFail(int error, String msg);
}
