// Stand-in for HMS's Status: a code, a message and, optionally, the page (Intent) that resolves it.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;

public class Status {
    private final int code;
    private final String message;
    private final Intent resolution;

    public Status(int code, String message) {
        this(code, message, null);
    }

    public Status(int code, String message, Intent resolution) {
        this.code = code;
        this.message = message;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return code;
    }

    public String getStatusMessage() {
        return message;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Starts the plain Intent with no hasResolution check, unlike HMS's Status, which sends a
     * PendingIntent.
     */
    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(resolution, requestCode);
    }
}
