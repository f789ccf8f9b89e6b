/*
 * Holds only compile-time int constants to compare against ChatMessage.getType(). The numbers are
 * sparse, so they cannot serve as array indexes.
 */
package com.briretia.weichat.bean.message;

/**
 * The chat's message types: text, location, and the share cards the chat list draws as cards.
 */
public class XmppMessage {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_LOCATION = 4;
    public static final int TYPE_LINK = 82;
    public static final int TYPE_SHARE_CONTENT = 87;
    public static final int TYPE_SHARE_GOODS = 90;
    public static final int TYPE_SHARE_LIVE = 91;
    public static final int TYPE_SHARE_ORDER = 92;
}
