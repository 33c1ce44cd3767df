// Stand-in for HMS's com.huawei.hmf.tasks.Task: done at once with a result or an exception; listeners run when added.
package com.huawei.hmf.tasks;

public class Task<T> {
    private final T result;
    private final Exception error;

    private Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Task<T> result(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> error(Exception error) {
        return new Task<>(null, error);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> l) {
        if (error == null) l.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener l) {
        if (error != null) l.onFailure(error);
        return this;
    }

    /**
     * Listeners get no getResult, isSuccessful or getException to read, which HMS's Task has.
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> l) {
        l.onComplete(this);
        return this;
    }
}
