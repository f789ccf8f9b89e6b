/*
 * Carries one device id, fixed at construction, posted after that camera's name or password has
 * been saved.
 */
package com.sytalia;

/**
 * EventBus event: a camera's name or password was changed; the screens showing it bind it again.
 */
public class DeviceInfoChangeEvent {
    private final String deviceId;

    public DeviceInfoChangeEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
