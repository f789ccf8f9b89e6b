/*
 * Maps one conversation row through ORMLite: who owns it, who or which room it is with, how the
 * last message looked and when it was sent, plus per-conversation settings such as pinning, push
 * and history timeout. Rows of different signed-in users share the table and are told apart by
 * ownerId.
 */
package com.briretia.weichat.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A conversation of the signed-in user (ownerId): a friend (roomFlag 0) or a group (roomFlag 1),
 * with the last message's preview, time and type, and the unread count.
 */
@DatabaseTable
public class Friend implements Serializable {
    /**
     * Filled by ORMLite on insert; 0 until then, and never set by this class.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String ownerId;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String nickName;
    /**
     * This and the other fields that have only a getter are filled from the table by ORMLite,
     * which sets fields directly; nothing in this class writes them.
     */
    @DatabaseField
    private String remarkName;
    @DatabaseField
    private int roomFlag;
    @DatabaseField
    private String roomId;
    /**
     * Unread count of the conversation; the setter accepts any int, so keeping it at zero or above
     * is up to callers.
     */
    @DatabaseField
    private int unReadNum;
    /**
     * Time of the last message, shown with content and type in the preview.
     */
    @DatabaseField
    private long timeSend;
    @DatabaseField
    private long topTime;
    @DatabaseField
    private int offlineNoPushMsg;
    @DatabaseField
    private int groupStatus;
    @DatabaseField
    private long roomTalkTime;
    @DatabaseField
    private double chatRecordTimeOut;
    @DatabaseField
    private int isDevice;
    @DatabaseField
    private int isAtMe;
    @DatabaseField
    private int type;
    @DatabaseField
    private String content;

    public String getOwnerId() { return ownerId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getRemarkName() { return remarkName; }
    public int getRoomFlag() { return roomFlag; }
    public void setRoomFlag(int roomFlag) { this.roomFlag = roomFlag; }
    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public int getUnReadNum() { return unReadNum; }
    public void setUnReadNum(int unReadNum) { this.unReadNum = unReadNum; }
    public long getTimeSend() { return timeSend; }
    public void setTimeSend(long timeSend) { this.timeSend = timeSend; }
    public long getTopTime() { return topTime; }
    public int getOfflineNoPushMsg() { return offlineNoPushMsg; }
    public int getGroupStatus() { return groupStatus; }
    public void setGroupStatus(int groupStatus) { this.groupStatus = groupStatus; }
    public long getRoomTalkTime() { return roomTalkTime; }
    public double getChatRecordTimeOut() { return chatRecordTimeOut; }
    public int getIsDevice() { return isDevice; }
    public int getIsAtMe() { return isAtMe; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getShowName() {
        return nickName;
    }
}
