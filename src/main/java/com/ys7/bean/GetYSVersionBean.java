package com.ys7.bean;

/**
 * The EZ open API's firmware versions of a camera.
 */
public class GetYSVersionBean {
    private String currentVersion;
    private String latestVersion;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }
}
