/*
 * EventBus payload wrapping one android.os.Message, stored in a final field and returned unchanged
 * by getMsg.
 */
package com.talrezo.bean;

import android.os.Message;

/**
 * EventBus event carrying a device message (what = code, obj = reply text).
 */
public class PlaybackActivityEvent {
    private final Message msg;

    public PlaybackActivityEvent(Message msg) {
        this.msg = msg;
    }

    public Message getMsg() {
        return msg;
    }
}
