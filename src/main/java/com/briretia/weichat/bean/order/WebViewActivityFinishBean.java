package com.briretia.weichat.bean.order;

/**
 * Posted when a paid order closes the pay screens (code other than 0).
 */
public class WebViewActivityFinishBean {
    private int code;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
}
