/*
 * Wraps one android.os.Message for EventBus; the field is final, so the reference never changes
 * after the event is posted.
 */
package com.talrezo.bean;

import android.os.Message;

/**
 * EventBus event carrying a device message (what = code, obj = reply text).
 */
public class DeviceInfoLoginEvent {
    private final Message msg;

    public DeviceInfoLoginEvent(Message msg) {
        this.msg = msg;
    }

    public Message getMsg() {
        return msg;
    }
}
