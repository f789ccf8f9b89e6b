/*
 * Callbacks for chat traffic: outgoing messages are reported by id and state, and incoming ones
 * arrive with their sender and a group flag.
 */
package com.briretia.weichat.xmpp.listener;

import com.briretia.weichat.bean.message.ChatMessage;

/**
 * Told when a message was sent (its state) and when one arrives.
 */
public interface ChatMessageListener {
    void onMessageSendStateChange(int messageState, String msgId);

    /** Returns whether the listener has shown the message (so it is read). */
    boolean onNewMessage(String fromUserId, ChatMessage message, boolean isGroupMsg);
}
