package com.talrezo.bean;

/**
 * EventBus event: the alarm list changed.
 */
public class DeviceWarnUpdateEvent {
}
