/*
 * Describes one device row that ORMLite maps to the table tb_device, with one column per annotated
 * field and a plain get/set pair for each. The defaultValue entries declare column defaults in the
 * table that ORMLite creates. Persistence reads the fields themselves, so the accessors only serve
 * Java callers. The class is Serializable, so a whole Device can be passed between components as
 * one object.
 */
package com.briretia.weichat.bean.device;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_device")
public class Device implements Serializable {

    /**
     * The database generates this key on insert, and ORMLite writes it back into the object after
     * create. A new Device keeps the int default 0 here until then, so callers should not assign
     * it.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private String userId;
    @DatabaseField
    private String deviceId;
    @DatabaseField
    private String deviceName;
    @DatabaseField
    private String deviceSerial;
    /**
     * The column default for pwd is the literal admin, so rows created with no value for this
     * column start with that password string.
     */
    @DatabaseField(defaultValue = "admin")
    private String pwd;
    @DatabaseField
    private boolean ifOwner; // 是否为购买的用户

    @DatabaseField(defaultValue = "true")
    private boolean ifPush; // 是否开启接受推送提醒

    /**
     * Only the number is stored. What each mode means is decided by the code that reads it, not
     * here.
     */
    @DatabaseField(defaultValue = "0")
    private int noticeTimeMode;// 设置推送通知时间的模式

    /**
     * Both notice times are kept as text shaped like the 00:00 default and are never parsed in
     * this class. Start and end share the same default, so nothing here orders or validates the
     * pair.
     */
    @DatabaseField(defaultValue = "00:00")
    private String noticeEndTime;

    @DatabaseField(defaultValue = "00:00")
    private String noticeStartTime;
    
    /**
     * The annotation still applies to the field below, even with the blank line in between. The
     * long defaults to 0, and this class fixes no time unit for it.
     */
    @DatabaseField(defaultValue = "0")

    private long lastTimeSendTokenToDevice; // 最后一次向设备发送拉流地址

    /**
     * The verifyCode and focusPoint columns default to an empty string at the column level. A
     * Device built in Java still holds null until its setter is called.
     */
    @DatabaseField(defaultValue = "")
    private String verifyCode;

    @DatabaseField(defaultValue = "")
    private String focusPoint;

    public String getFocusPoint() {
        return focusPoint;
    }

    public void setFocusPoint(String focusPoint) {
        this.focusPoint = focusPoint;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public long getLastTimeSendTokenToDevice() {
        return lastTimeSendTokenToDevice;
    }

    public void setLastTimeSendTokenToDevice(long lastTimeSendTokenToDevice) {
        this.lastTimeSendTokenToDevice = lastTimeSendTokenToDevice;
    }

    public String getNoticeStartTime() {
        return noticeStartTime;
    }

    public void setNoticeStartTime(String noticeStartTime) {
        this.noticeStartTime = noticeStartTime;
    }

    public String getNoticeEndTime() {
        return noticeEndTime;
    }

    public void setNoticeEndTime(String noticeEndTime) {
        this.noticeEndTime = noticeEndTime;
    }

    public int getNoticeTimeMode() {
        return noticeTimeMode;
    }

    public void setNoticeTimeMode(int noticeTimeMode) {
        this.noticeTimeMode = noticeTimeMode;
    }

    /**
     * The is/set names follow the ifPush field as it stands. ORMLite maps the field, not this
     * method, so renaming the method would not change the column.
     */
    public boolean isIfPush() {
        return ifPush;
    }

    public void setIfPush(boolean ifPush) {
        this.ifPush = ifPush;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public boolean isIfOwner() {
        return ifOwner;
    }

    public void setIfOwner(boolean ifOwner) {
        this.ifOwner = ifOwner;
    }
}
