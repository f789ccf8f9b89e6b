/*
 * Stand-in for the EZ Open SDK's device record (com.videogo), which can't be had here.
 */
package com.videogo.openapi.bean;

public class EZDeviceInfo {
    private int status;
    private String deviceCover;
    private String deviceSerial;

    /** 1 online. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceCover() {
        return deviceCover;
    }

    public void setDeviceCover(String deviceCover) {
        this.deviceCover = deviceCover;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }
}
