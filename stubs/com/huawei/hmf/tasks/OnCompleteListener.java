// Stand-in for HMS's com.huawei.hmf.tasks.OnCompleteListener.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
