package com.ys7.bean;

/**
 * The EZ open API's mobile-tracking switch of a camera: 1 on, 0 off.
 */
public class GetYSStatusBean {
    private int enable;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
