/*
 * EventBus payload with one string, set once by the constructor and read through getMsg.
 */
package com.sytalia;

/**
 * EventBus event about the camera list ("sort" when its order changed).
 */
public class DeviceListChangeEvent {
    private final String msg;

    public DeviceListChangeEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
