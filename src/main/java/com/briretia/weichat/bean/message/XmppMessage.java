package com.briretia.weichat.bean.message;

import com.j256.ormlite.field.DatabaseField;

/**
 * What every chat message carries: its type, ids of sender and receiver, packet id and send time
 * (seconds). The share-card types are those the chat list draws as cards.
 */
public class XmppMessage {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_LOCATION = 4;
    public static final int TYPE_LINK = 82;
    public static final int TYPE_SHARE_CONTENT = 87;
    public static final int TYPE_SHARE_GOODS = 90;
    public static final int TYPE_SHARE_LIVE = 91;
    public static final int TYPE_SHARE_ORDER = 92;

    @DatabaseField
    protected int type;
    @DatabaseField
    protected String fromUserId;
    @DatabaseField
    protected String toUserId;
    @DatabaseField(index = true)
    protected String packetId;
    @DatabaseField
    protected long timeSend;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getFromUserId() { return fromUserId; }
    public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
    public String getToUserId() { return toUserId; }
    public void setToUserId(String toUserId) { this.toUserId = toUserId; }
    public String getPacketId() { return packetId; }
    public void setPacketId(String packetId) { this.packetId = packetId; }
    public long getTimeSend() { return timeSend; }
    public void setTimeSend(long timeSend) { this.timeSend = timeSend; }
}
