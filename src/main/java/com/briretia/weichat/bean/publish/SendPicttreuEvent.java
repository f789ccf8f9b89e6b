/*
 * Immutable: type is a public final field that the constructor sets once.
 */
package com.briretia.weichat.bean.publish;

/**
 * Posted when a picture entry was published; type 1 reloads the content list.
 */
public class SendPicttreuEvent {
    public final int type;

    public SendPicttreuEvent(int type) {
        this.type = type;
    }
}
