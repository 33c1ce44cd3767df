// Stand-in for HMS's HuaweiIdAuthParams.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    /**
     * Carries no scopes or options in this stub, unlike HMS's.
     */
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams();
}
