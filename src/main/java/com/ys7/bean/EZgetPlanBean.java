package com.ys7.bean;

/**
 * The EZ open API's defence (alarm) plan of a camera: times HH:mm, enable 1/0.
 */
public class EZgetPlanBean {
    private String startTime;
    private String stopTime;
    private int enable;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
