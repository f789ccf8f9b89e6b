/*
 * A new event starts with code 0, which does not ask the cashier to close.
 */
package com.briretia.weichat.bean.order;

/**
 * EventBus event: a web screen tells the cashier to close (code not 0).
 */
public class WebViewActivityFinishBean {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
