/*
 * Holder for one boolean flag, fixed at construction in a final field.
 */
package com.briretia.weichat.adapter;

public class MessageEventBG {
    public final boolean flag;

    public MessageEventBG(boolean flag) {
        this.flag = flag;
    }
}
