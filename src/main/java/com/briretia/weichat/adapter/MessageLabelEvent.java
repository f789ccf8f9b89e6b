/*
 * Carries one public boolean flag, isChange, passed in at construction.
 */
package com.briretia.weichat.adapter;

public class MessageLabelEvent {
    public boolean isChange;
    public MessageLabelEvent(boolean isChange) {
        this.isChange = isChange;
    }
}
