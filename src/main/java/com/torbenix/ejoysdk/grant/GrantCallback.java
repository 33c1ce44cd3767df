package com.torbenix.ejoysdk.grant;

/**
 * Outcome of a permission request, once per permission.
 */
public interface GrantCallback {
    void onGranted(String permission);

    void onDeny(String permission);

    /** Denied with "don't ask again": only the settings page can grant it now. */
    void onDenyNeverAsk(String permission);
}
