/*
 * Holds one chatIds string in a public field set at construction.
 */
package com.briretia.weichat.adapter;

public class MessageUploadChatRecord {
    public String chatIds;

    public MessageUploadChatRecord(String chatIds) {
        this.chatIds = chatIds;
    }
}
