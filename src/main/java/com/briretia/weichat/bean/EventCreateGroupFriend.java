package com.briretia.weichat.bean;

import com.briretia.weichat.bean.message.MucRoom;

/**
 * Posted when the user has joined a room, so its conversation is made.
 */
public class EventCreateGroupFriend {
    private final MucRoom mucRoom;

    public EventCreateGroupFriend(MucRoom mucRoom) {
        this.mucRoom = mucRoom;
    }

    public MucRoom getMucRoom() {
        return mucRoom;
    }
}
