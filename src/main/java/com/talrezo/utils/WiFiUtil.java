/*
 * Holds the application's WifiManager and asks it for a scan, turning Wi-Fi on first when it is
 * off; the scan itself runs asynchronously.
 */
package com.talrezo.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi: scans for networks.
 */
public class WiFiUtil {
    public WifiManager mWifiManager;

    public WiFiUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        mWifiManager.startScan();
    }
}
