package com.ys7.bean;

/**
 * The EZ open API's all-day recording switch of a camera: 1 all day, 0 on alarm only.
 */
public class GetYSRecordStatusBean {
    private int enable;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
