/*
 * Carries a single immutable event string as a message object.
 */
package com.briretia.weichat.video;

public class MessageEventGpu {

    public final String event;

    public MessageEventGpu(String event) {
        this.event = event;
    }
}
