package com.briretia.weichat.bean.message;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * One chat message; packetId identifies it. Each conversation keeps its messages in a table of its
 * own (ChatMessageDao).
 */
public class ChatMessage extends XmppMessage implements Serializable {
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String fromUserName;
    @DatabaseField
    private String toId;
    @DatabaseField
    private String fromId;
    @DatabaseField
    private String content;
    @DatabaseField
    private String objectId;
    @DatabaseField
    private int isReadDel;
    @DatabaseField
    private long deleteTime;
    @DatabaseField
    private int isEncrypt;
    @DatabaseField
    private int reSendCount;
    @DatabaseField
    private boolean mySend;
    @DatabaseField
    private boolean sendRead;

    public String getFromUserName() { return fromUserName; }
    public void setFromUserName(String fromUserName) { this.fromUserName = fromUserName; }
    public String getToId() { return toId; }
    public void setToId(String toId) { this.toId = toId; }
    public String getFromId() { return fromId; }
    public void setFromId(String fromId) { this.fromId = fromId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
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
