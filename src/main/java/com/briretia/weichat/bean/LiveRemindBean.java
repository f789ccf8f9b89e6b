/*
 * Stores one reminder as a row holding the user's id and the live room's id; the row key is the
 * generated _id, filled by ORMLite on insert.
 */
package com.briretia.weichat.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A live room whose start the user asked to be reminded of.
 */
@DatabaseTable
public class LiveRemindBean {
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String liveId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
