/*
 * Maps a message type to a new holder on each call. Location and link share one holder class, and
 * every other type gets null, which the caller must check.
 */
package com.briretia.weichat.view.chatHolder;

import com.briretia.weichat.bean.message.XmppMessage;

/**
 * The chat list's cell for a message type; null for the types drawn as plain text.
 */
public class ChatHolderFactory {
    /**
     * No holder is cached, so each cell owns its own holder and that holder's state.
     */
    public static AChatHolderInterface getHolder(int type) {
        switch (type) {
            case XmppMessage.TYPE_LOCATION:
            case XmppMessage.TYPE_LINK:
                return new InnerLinkViewHolder();
            case XmppMessage.TYPE_SHARE_CONTENT:
                return new ContentShareViewHolder();
            case XmppMessage.TYPE_SHARE_GOODS:
                return new GoodsShareViewHolder();
            case XmppMessage.TYPE_SHARE_LIVE:
                return new LiveShareViewHolder();
            case XmppMessage.TYPE_SHARE_ORDER:
                return new OrderShareViewHolder();
            default:
                return null;
        }
    }
}
