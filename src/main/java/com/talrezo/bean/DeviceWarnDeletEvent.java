/*
 * EventBus payload with one string message, fixed at construction and read through getMessage.
 */
package com.talrezo.bean;

/**
 * EventBus event about the alarm list, with its message.
 */
public class DeviceWarnDeletEvent {
    private final String message;

    public DeviceWarnDeletEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
