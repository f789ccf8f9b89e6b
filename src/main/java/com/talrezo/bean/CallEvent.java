/*
 * Immutable event carrying a message type, a ChatMessage and a content string, all fixed by the
 * constructor and exposed through getters, with none null-checked.
 */
package com.talrezo.bean;

import com.briretia.weichat.bean.message.ChatMessage;

public class CallEvent {
    private final int messageType;
    private final ChatMessage chatMessage;
    private final String contentjson;

    public String getContentjson() {
        return contentjson;
    }

    public int getMessageType() {
        return messageType;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public CallEvent(int messageType, ChatMessage chatMessage, String contentjson) {
        this.messageType = messageType;
        this.chatMessage = chatMessage;
        this.contentjson = contentjson;
    }
}
