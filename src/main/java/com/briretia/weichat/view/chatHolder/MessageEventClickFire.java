/*
 * Immutable pair of an event string and a packed id, fixed at construction.
 */
package com.briretia.weichat.view.chatHolder;

public class MessageEventClickFire {
    public final String event;
    public final String packedId;

    public MessageEventClickFire(String event, String packedId) {
        this.event = event;
        this.packedId = packedId;
    }

}
