/*
 * EventBus payload holding one int code, fixed at construction.
 */
package com.talrezo.bean;

/**
 * EventBus event carrying a device status code.
 */
public class AddDeviceEvent {
    private final int code;

    public AddDeviceEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
