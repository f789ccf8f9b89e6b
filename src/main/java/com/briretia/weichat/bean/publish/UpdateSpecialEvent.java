/*
 * Immutable: the public final String type is fixed once by the constructor.
 */
package com.briretia.weichat.bean.publish;

/**
 * Posted when a topic was added, changed or deleted; the topic lists reload.
 */
public class UpdateSpecialEvent {
    public final String type;

    public UpdateSpecialEvent(String type) {
        this.type = type;
    }
}
