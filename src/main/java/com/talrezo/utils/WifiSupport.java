/*
 * Stateless static helpers over the WifiManager of the application context. Scan results are read
 * as the system last reported them and can be reduced to one per name. Saved networks are found by
 * quoted SSID, and a configuration built by createWifiConfig (networkId -1) is added before it is
 * enabled. Every WifiConfiguration here holds its SSID in quotes, so names passed in are plain,
 * and quotes are added or stripped at the edges.
 */
package com.talrezo.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's Wi-Fi networks: the scan, the connected one, and joining or forgetting a network.
 */
public class WifiSupport {
    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_INVALID
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isOpenWifi(Context context) {
        return wifi(context).isWifiEnabled();
    }

    public static WifiInfo getConnectedWifiInfo(Context context) {
        return wifi(context).getConnectionInfo();
    }

    public static List<ScanResult> getWifiScanResult(Context context) {
        List<ScanResult> results = wifi(context).getScanResults();
        // getScanResults may return null; callers always get a list.
        return results == null ? new ArrayList<>() : results;
    }

    /** One entry per name, the strongest; nameless networks dropped. */
    public static List<ScanResult> noSameName(List<ScanResult> results) {
        // The LinkedHashMap keeps the order in which each name was first seen, while a stronger
        // result replaces the entry in place; e.g. two "Home" results at -70 and -50 keep the -50
        // one in the first one's position.
        Map<String, ScanResult> byName = new LinkedHashMap<>();
        for (ScanResult result : results) {
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            ScanResult seen = byName.get(result.SSID);
            if (seen == null || seen.level < result.level) {
                byName.put(result.SSID, result);
            }
        }
        return new ArrayList<>(byName.values());
    }

    /** Signal bars 0..4 from the RSSI. */
    public static int getLevel(int rssi) {
        // The platform maps the RSSI onto five steps, so the result is 0 for the weakest signal
        // and 4 for the strongest.
        return WifiManager.calculateSignalLevel(rssi, 5);
    }

    /** The saved network of this name, or null. */
    public static WifiConfiguration isExsits(String ssid, Context context) {
        // getConfiguredNetworks can return null, which is treated as no saved network.
        List<WifiConfiguration> configs = wifi(context).getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved configurations hold the SSID in double quotes, so the plain name is
                // wrapped before comparing; the first match wins.
                if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
                    return config;
                }
            }
        }
        return null;
    }

    /** Saves the network (when new) and connects to it. */
    public static boolean addNetWork(WifiConfiguration config, Context context) {
        WifiManager manager = wifi(context);
        // A networkId of -1, as createWifiConfig sets, means the network is not saved yet;
        // addNetwork returns -1 when it fails, which ends in false without enabling anything.
        int id = config.networkId >= 0 ? config.networkId : manager.addNetwork(config);
        // Passing true to enableNetwork also asks the system to connect to this network instead of
        // the others.
        return id >= 0 && manager.enableNetwork(id, true);
    }

    public static boolean removeNetWork(WifiConfiguration config, Context context) {
        WifiManager manager = wifi(context);
        // Without an id, the saved entry is looked up by name; the quotes are stripped first
        // because isExsits adds them back.
        WifiConfiguration saved = config.networkId >= 0 ? config : isExsits(config.SSID.replace("\"", ""), context);
        return saved != null && manager.removeNetwork(saved.networkId);
    }

    public static WifiConfiguration createWifiConfig(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // The platform expects SSID and text keys in double quotes.
        config.SSID = "\"" + ssid + "\"";
        config.networkId = -1;
        switch (type) {
            case WIFICIPHER_WEP:
                // The WEP key goes in slot 0 as quoted text with no key management, and slot 0 is
                // the key transmitted with.
                config.wepKeys[0] = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepTxKeyIndex = 0;
                break;
            case WIFICIPHER_WPA:
                // WPA sets only the quoted pre-shared key and leaves allowedKeyManagement
                // untouched.
                config.preSharedKey = "\"" + password + "\"";
                break;
            default:
                // WIFICIPHER_NOPASS and WIFICIPHER_INVALID both give an open network, and the
                // password is ignored.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }
}
