/*
 * The three values are fixed at construction: the fields are final and have no setters, so an
 * instance never changes. Nulls are kept as given.
 */
package com.briretia.weichat.bean.station;

/**
 * The user, station and area code handed to H5 pages as JSON.
 */
public class UserIdToJs {
    private final String userId;
    private final String siteId;
    private final String code;

    public UserIdToJs(String userId, String siteId, String code) {
        this.userId = userId;
        this.siteId = siteId;
        this.code = code;
    }

    public String getUserId() { return userId; }
    public String getSiteId() { return siteId; }
    public String getCode() { return code; }
}
