/*
 * Classifies the active network once, in the constructor, into a status and a type name that stay
 * fixed afterwards. A missing service, no active network, or a network that is not connected all
 * count as NONE. Mobile networks get a generation name from their subtype, and other kinds keep
 * the platform's own type name.
 */
package com.torbenix.ejoysdk.apmhelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * State of the active network, read from ConnectivityManager when created.
 */
public class EjoyNetworkInfo {
    /**
     * Each status carries a fixed int from 0 to 4, which getValue returns.
     */
    public enum NetStatus {
        NONE(0), WIFI(1), MOBILE(2), ETHERNET(3), OTHER(4);

        private final int value;

        NetStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final NetStatus netStatus;
    private final String typeName;

    public EjoyNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            netStatus = NetStatus.NONE;
            typeName = "NONE";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netStatus = NetStatus.WIFI;
            typeName = "WIFI";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            netStatus = NetStatus.MOBILE;
            // For mobile, the name is a generation such as "4G" rather than "MOBILE", unless the
            // subtype is not listed.
            typeName = mobileGeneration(info.getSubtype());
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            netStatus = NetStatus.ETHERNET;
            typeName = "ETHERNET";
        } else {
            netStatus = NetStatus.OTHER;
            // OTHER keeps the type name that NetworkInfo reports.
            typeName = info.getTypeName();
        }
    }

    /** Generation name of a TelephonyManager network type. */
    public static String mobileGeneration(int type) {
        // Any subtype not listed, including NETWORK_TYPE_UNKNOWN, falls back to "MOBILE"; IWLAN
        // counts as 4G here.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    public NetStatus getNetStatus() {
        return netStatus;
    }

    public String getTypeName() {
        return typeName;
    }
}
