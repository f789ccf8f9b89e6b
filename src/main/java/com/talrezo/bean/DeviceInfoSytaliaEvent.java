/*
 * EventBus payload with a single int code, set once and read through getCode.
 */
package com.talrezo.bean;

/**
 * EventBus event carrying a device status code.
 */
public class DeviceInfoSytaliaEvent {
    private final int code;

    public DeviceInfoSytaliaEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
