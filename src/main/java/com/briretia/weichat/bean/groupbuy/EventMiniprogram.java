/*
 * An immutable event: code is final and fixed at construction, so every receiver of one posting
 * sees the same value.
 */
package com.briretia.weichat.bean.groupbuy;

/**
 * Posted when the pay mini program returns: code 0 sends the web page back twice.
 */
public class EventMiniprogram {
    private final int code;

    public EventMiniprogram(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
