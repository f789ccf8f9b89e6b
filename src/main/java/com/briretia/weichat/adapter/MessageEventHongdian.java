/*
 * Holder for one int number, fixed at construction in a final field.
 */
package com.briretia.weichat.adapter;

public class MessageEventHongdian {
    public final int number;

    public MessageEventHongdian(int number) {
        this.number = number;
    }
}
