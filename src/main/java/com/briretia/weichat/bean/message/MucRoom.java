package com.briretia.weichat.bean.message;

/**
 * A group chat room as GETROOM returns it.
 */
public class MucRoom {
    private String jid;
    private String nickName;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
