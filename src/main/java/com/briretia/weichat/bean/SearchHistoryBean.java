/*
 * Persists each search word a user entered as one ORMLite row, keyed by a generated _id and owned
 * by userId.
 */
package com.briretia.weichat.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One search word of a user: key1 holds a home-search word, key2 a group-buy search word; the
 * other key of the row stays "0".
 */
@DatabaseTable
public class SearchHistoryBean {
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String userId;
    /**
     * These initial values mean a row built with only setKey1("rice") is stored with key2 "0", so
     * the unused column holds "0" and never null.
     */
    @DatabaseField
    private String key1 = "0";
    @DatabaseField
    private String key2 = "0";

    public int get_id() {
        return _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }
}
