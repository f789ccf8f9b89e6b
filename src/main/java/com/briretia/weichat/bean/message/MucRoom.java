package com.briretia.weichat.bean.message;

/**
 * A group chat room as the backend's ROOM_GET (and GETROOM) returns it.
 */
public class MucRoom {
    private String id;
    private String userId;
    private String jid;
    private String name;
    private String nickName;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
}
