package com.briretia.weichat.bean.message;

import java.io.Serializable;

/**
 * One chat message; packetId identifies it.
 */
public class ChatMessage implements Serializable {
    private String packetId;
    private String fromUserId;
    private String fromUserName;
    private String content;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
