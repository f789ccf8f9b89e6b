/*
 * Carries the backend's config reply as plain properties for JSON mapping, with no logic of its
 * own.
 */
package com.briretia.weichat.bean;

/**
 * The backend's config reply: the newest app version, where to download it, what changed, and
 * whether the update is forced.
 */
public class ConfigBean {
    /**
     * Kept as text, so comparing it with the installed version is left to the caller.
     */
    private String androidVersion;
    private String androidAppUrl;
    private String androidExplain;
    /**
     * False unless the reply sets it; the version and text fields stay null when absent.
     */
    private boolean forceUpdate;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAndroidAppUrl() {
        return androidAppUrl;
    }

    public void setAndroidAppUrl(String androidAppUrl) {
        this.androidAppUrl = androidAppUrl;
    }

    public String getAndroidExplain() {
        return androidExplain;
    }

    public void setAndroidExplain(String androidExplain) {
        this.androidExplain = androidExplain;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
