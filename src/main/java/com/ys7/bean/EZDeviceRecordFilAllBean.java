package com.ys7.bean;

import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

/**
 * One record file found for the playback calendar: type 1 on the device (ezDeviceRecordFile),
 * type 2 in the cloud (ezCloudRecordFile).
 */
public class EZDeviceRecordFilAllBean {
    private int type;
    private EZDeviceRecordFile ezDeviceRecordFile;
    private EZCloudRecordFile ezCloudRecordFile;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public EZDeviceRecordFile getEzDeviceRecordFile() {
        return ezDeviceRecordFile;
    }

    public void setEzDeviceRecordFile(EZDeviceRecordFile ezDeviceRecordFile) {
        this.ezDeviceRecordFile = ezDeviceRecordFile;
    }

    public EZCloudRecordFile getEzCloudRecordFile() {
        return ezCloudRecordFile;
    }

    public void setEzCloudRecordFile(EZCloudRecordFile ezCloudRecordFile) {
        this.ezCloudRecordFile = ezCloudRecordFile;
    }
}
