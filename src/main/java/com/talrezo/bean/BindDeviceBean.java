/*
 * Mutable holder for one string field, filled and read through its getter and setter.
 */
package com.talrezo.bean;

/**
 * The backend's answer to binding a camera: msg "owner" when this user owns it.
 */
public class BindDeviceBean {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
