package com.briretia.weichat.bean;

import com.briretia.weichat.bean.message.MucRoom;

/**
 * Posted when the user has joined a group: its local contact is to be created (MainActivity).
 */
public class EventCreateGroupFriend {
    private final MucRoom messageBean;

    public EventCreateGroupFriend(MucRoom messageBean) {
        this.messageBean = messageBean;
    }

    public MucRoom getMessageBean() {
        return messageBean;
    }
}
