/*
 * EventBus payload carrying one string message, set by the constructor and read through
 * getMessage.
 */
package com.talrezo.bean;

/**
 * EventBus event about the alarm list, with its message.
 */
public class DeviceWarnUpdatePushEvent {
    private final String message;

    public DeviceWarnUpdatePushEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
