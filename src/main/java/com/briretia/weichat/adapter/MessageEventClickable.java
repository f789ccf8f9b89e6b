/*
 * Holder for one ChatMessage reference, set once in the constructor and exposed as a final field.
 */
package com.briretia.weichat.adapter;

import com.briretia.weichat.bean.message.ChatMessage;

public class MessageEventClickable {
    public final ChatMessage event;
    public MessageEventClickable(ChatMessage event){
        this.event = event;
    }
}
