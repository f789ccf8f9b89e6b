package com.sytalia;

/**
 * EventBus event: a camera's name or password changed.
 */
public class DeviceInfoChangeEvent {
}
