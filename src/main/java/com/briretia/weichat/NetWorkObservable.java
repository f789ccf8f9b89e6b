/*
 * Defines the callback MyApplication uses to report connectivity changes, and a helper that names
 * the class of the active network.
 */
package com.briretia.weichat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Watches whether the network is up; MyApplication keeps the observers.
 */
public class NetWorkObservable {
    public interface NetworkObserver {
        void onNetworkChanged(boolean isConnected);
    }

    /**
     * The active network's class: "WIFI", "2G", "3G", "4G", "5G", "UNKNOWN", or "" when offline.
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Null info means no active network; a network that exists but is not connected also gives
        // the empty string.
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Wi-Fi is checked first, since the subtype only names a mobile radio technology.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Mobile subtypes not listed above, such as HSPAP or EVDO_A, fall here and give
            // "UNKNOWN".
            default:
                return "UNKNOWN";
        }
    }
}
