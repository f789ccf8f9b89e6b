/*
 * Stand-in for the EZ Open SDK's record file in the cloud (com.videogo).
 */
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZCloudRecordFile {
    private final Calendar startTime;
    private final Calendar stopTime;

    public EZCloudRecordFile(Calendar startTime, Calendar stopTime) {
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getStopTime() {
        return stopTime;
    }
}
