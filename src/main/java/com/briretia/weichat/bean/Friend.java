package com.briretia.weichat.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A conversation of the signed-in user (ownerId): a friend, or a group chat room by its jid.
 */
@DatabaseTable
public class Friend implements Serializable {
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String ownerId;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private int unReadNum;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    /** The name the user is shown under. */
    public String getShowName() {
        return nickName;
    }
}
