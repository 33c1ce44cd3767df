/*
 * Checks connectivity through the system ConnectivityManager, using the application context held
 * by BaseSdk.
 */
package cn.dallevan.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dallevan.base.BaseSdk;

public class NetworkUtil {
    /** True when the device has a connected active network. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseSdk.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null and the answer is false; a network that is only
        // connecting also gives false.
        return info != null && info.isConnected();
    }
}
