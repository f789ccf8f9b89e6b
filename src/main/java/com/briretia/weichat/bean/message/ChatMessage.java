package com.briretia.weichat.bean.message;

import java.io.Serializable;

/**
 * One chat message; packetId identifies it.
 */
public class ChatMessage implements Serializable {
    private String packetId;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }
}
