package cn.dallevan.base.task;

/**
 * Background work of the base SDK and its answer.
 */
public class Task {
    /** Hears the answer of a request: onSuccess, or onFailed with the failed answer. */
    public interface SimpleCallback<T> {
        void onSuccess(T result);

        void onFailed(T result);
    }
}
