/*
 * Holder for one message string, set once in the constructor and exposed as a final field.
 */
package com.briretia.weichat.adapter;

public class MessageContactEvent {
    public final String message;

    public MessageContactEvent(String message) {
        this.message = message;
    }
}
