/*
 * EventBus payload with one int code, set by the constructor and read through getCode.
 */
package com.talrezo.bean;

/**
 * EventBus event carrying a device status code.
 */
public class AddDeviceActivityEvent {
    private final int code;

    public AddDeviceActivityEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
