/*
 * The answer of an asynchronous call: a result, or an error code and message.
 */
package cn.ralvidor.ejoya.base;

public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(int errorCode, String errorMsg);
}
