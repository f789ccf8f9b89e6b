/*
 * Carries the group owner's id, the group's jid and the user's reason in final public fields, so
 * receivers cannot reassign them.
 */
package com.briretia.weichat.bean;

/**
 * Posted to send a join request to a group that needs the owner's approval.
 */
public class EventSendVerifyMsg {
    public final String createUserId;
    public final String groupJid;
    public final String reason;

    public EventSendVerifyMsg(String createUserId, String groupJid, String reason) {
        this.createUserId = createUserId;
        this.groupJid = groupJid;
        this.reason = reason;
    }
}
