/*
 * A plain holder of a scanned network's name, level, state and capabilities, all kept as strings,
 * with an ordering by level.
 */
package com.talrezo.bean;

/**
 * A Wi-Fi network seen in a scan; the stronger one (higher level) sorts first.
 */
public class WifiBean implements Comparable<WifiBean> {
    private String wifiName;
    private String level;
    private String state;
    private String capabilities;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public int compareTo(WifiBean o) {
        // Both levels are parsed as integers, so a level that is not a number throws
        // NumberFormatException; o minus this sorts in descending order, e.g. "-40" against "-70"
        // gives -70 - (-40) = -30, so "-40" comes first.
        return Integer.parseInt(o.level) - Integer.parseInt(level);
    }
}
