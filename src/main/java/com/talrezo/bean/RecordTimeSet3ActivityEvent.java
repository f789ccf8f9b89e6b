/*
 * Wraps a single android.os.Message for EventBus in a final field that getMsg hands back as the
 * same reference.
 */
package com.talrezo.bean;

import android.os.Message;

/**
 * EventBus event carrying a device message (what = code, obj = reply text).
 */
public class RecordTimeSet3ActivityEvent {
    private final Message msg;

    public RecordTimeSet3ActivityEvent(Message msg) {
        this.msg = msg;
    }

    public Message getMsg() {
        return msg;
    }
}
