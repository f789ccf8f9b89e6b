/*
 * Maps one chat message to an ORMLite table: every field is a @DatabaseField column, and packetId
 * is the primary key, so two messages with the same packetId cannot be two rows. The class
 * declares no constructor, so it keeps the implicit no-argument one that ORMLite uses to turn rows
 * back into objects. Plain getters and setters cover every column, and Serializable lets a message
 * travel between screens as one object.
 */
package com.briretia.weichat.bean.message;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One chat message; packetId identifies it. The local database keeps it under its owner and the
 * friend of the conversation (ChatMessageDao).
 */
@DatabaseTable
public class ChatMessage implements Serializable {
    /**
     * The primary key is a String marked id, not generatedId, so ORMLite does not create it; it
     * must be set before the message is stored.
     */
    @DatabaseField(id = true)
    private String packetId;
    @DatabaseField
    private String ownerId;
    @DatabaseField
    private String friendId;
    /**
     * Compared against the XmppMessage constants: 1 text, 4 location, and 82, 87, 90, 91 and 92
     * for the link and share cards.
     */
    @DatabaseField
    private int type;
    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private String fromUserName;
    @DatabaseField
    private String toUserId;
    @DatabaseField
    private String content;
    /**
     * A long column that is 0 until set; sorting by it puts unset messages first.
     */
    @DatabaseField
    private long timeSend;
    @DatabaseField
    private String toId;
    @DatabaseField
    private String fromId;
    @DatabaseField
    private String objectId;
    /**
     * An int flag, unlike mySend and sendRead below, which are booleans; callers compare it with
     * numbers.
     */
    @DatabaseField
    private int isReadDel;
    @DatabaseField
    private long deleteTime;
    /**
     * An int flag as well, 0 when never set.
     */
    @DatabaseField
    private int isEncrypt;
    /**
     * A persisted counter, so its value survives a restart together with the message row.
     */
    @DatabaseField
    private int reSendCount;
    /**
     * A primitive boolean, so it is false unless set; a row stored without it is read as not sent
     * by the owner.
     */
    @DatabaseField
    private boolean mySend;
    /**
     * Also a primitive boolean that defaults to false.
     */
    @DatabaseField
    private boolean sendRead;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public String getToId() { return toId; }
    public void setToId(String toId) { this.toId = toId; }
    public String getFromId() { return fromId; }
    public void setFromId(String fromId) { this.fromId = fromId; }
    public String getObjectId() { return objectId; }
    public void setObjectId(String objectId) { this.objectId = objectId; }
    public int getIsReadDel() { return isReadDel; }
    public void setIsReadDel(int isReadDel) { this.isReadDel = isReadDel; }
    public long getDeleteTime() { return deleteTime; }
    public void setDeleteTime(long deleteTime) { this.deleteTime = deleteTime; }
    public int getIsEncrypt() { return isEncrypt; }
    public void setIsEncrypt(int isEncrypt) { this.isEncrypt = isEncrypt; }
    public int getReSendCount() { return reSendCount; }
    public void setReSendCount(int reSendCount) { this.reSendCount = reSendCount; }
    public boolean isMySend() { return mySend; }
    public void setMySend(boolean mySend) { this.mySend = mySend; }
    public boolean isSendRead() { return sendRead; }
    public void setSendRead(boolean sendRead) { this.sendRead = sendRead; }
}
