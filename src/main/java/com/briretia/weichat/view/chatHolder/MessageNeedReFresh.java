/*
 * Immutable carrier for a single event string, fixed at construction.
 */
package com.briretia.weichat.view.chatHolder;

public class MessageNeedReFresh {//接收消息通知

    public final String event;

    public MessageNeedReFresh(String event) {
        this.event = event;
    }
}
