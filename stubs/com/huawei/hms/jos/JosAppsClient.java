// Stand-in for HMS JOS's JosAppsClient: init succeeds unless the caller sets initError; it keeps the anti-addiction callback.
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

public class JosAppsClient {
    public static Exception initError;
    public static AntiAddictionCallback antiAddiction;

    public Task<Void> init(AppParams params) {
        antiAddiction = params.callback;
        return initError == null ? Task.<Void>result(null) : Task.<Void>error(initError);
    }
}
