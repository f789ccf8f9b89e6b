/*
 * EventBus carrier of one android.os.Message, set once by the constructor and exposed unchanged
 * through getMsg.
 */
package com.talrezo.bean;

import android.os.Message;

/**
 * EventBus event carrying a device message (what = code, obj = reply text).
 */
public class RecordTimeSetActivityEvent {
    private final Message msg;

    public RecordTimeSetActivityEvent(Message msg) {
        this.msg = msg;
    }

    public Message getMsg() {
        return msg;
    }
}
