/*
 * Holds the store's id and name as two plain strings; nothing links them, so either can be null
 * alone.
 */
package com.briretia.weichat.bean.station;

/**
 * The store of the user's service site (GETSTOREINFO).
 */
public class StoreInfoBean {
    private String storeId;
    private String storeName;

    public String getStoreId() { return storeId; }
    public void setStoreId(String storeId) { this.storeId = storeId; }
    public String getStoreName() { return storeName; }
    public void setStoreName(String storeName) { this.storeName = storeName; }
}
