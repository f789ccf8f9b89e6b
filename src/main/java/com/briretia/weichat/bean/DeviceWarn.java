/*
 * Stores one camera alarm per row of the tb_devicewarn table through ORMLite, with the owning
 * user's id so alarms of different accounts can share the table.
 */
package com.briretia.weichat.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An alarm of a camera: id is the device id, time the alarm time in ms, type its kind.
 */
@DatabaseTable(tableName = "tb_devicewarn")
public class DeviceWarn implements Serializable {
    /**
     * Filled by ORMLite when the row is inserted; it is 0 before that and has no setter.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String userId;
    /**
     * The device's id, not the row key; many alarms can share it.
     */
    @DatabaseField
    private String id;
    @DatabaseField
    private long time;
    @DatabaseField
    private int type;

    public int get_id() {
        return _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
