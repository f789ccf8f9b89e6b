package com.ys7.bean;

/**
 * One of the EZ open API's algorithm settings of a camera (motion sensitivity).
 */
public class GetYSConfigBean {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
