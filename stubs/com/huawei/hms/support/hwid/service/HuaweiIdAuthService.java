// Stand-in for HMS's HuaweiIdAuthService: silent sign-in answers HuaweiIdAuthManager.account or fails "not signed in" (2002).
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {
    public Task<AuthHuaweiId> silentSignIn() {
        AuthHuaweiId account = HuaweiIdAuthManager.account;
        return account != null ? Task.result(account) : Task.error(new ApiException(new Status(2002, "not signed in")));
    }

    /** The sign-in page; its answer carries HUAWEIID_SIGNIN_RESULT (HuaweiIdAuthResult.toJson()). */
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN");
    }

    public Task<Void> signOut() {
        HuaweiIdAuthManager.account = null;
        return Task.result(null);
    }
}
