/*
 * A plain mutable holder of a room's ids, names, owner user id and verify flag; it has no logic.
 */
package com.briretia.weichat.bean.message;

/**
 * A group chat room as the backend's room/get returns it.
 */
public class MucRoom {
    private String id;
    private String jid;
    private String name;
    private String nickName;
    private String userId;
    /**
     * An int flag rather than a boolean, 0 when absent; callers test it by value.
     */
    private int isNeedVerify;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getIsNeedVerify() { return isNeedVerify; }
    public void setIsNeedVerify(int isNeedVerify) { this.isNeedVerify = isNeedVerify; }
}
