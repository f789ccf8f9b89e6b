package com.briretia.weichat.bean.event;

/**
 * Posted when the new-friend notice is opened; the me tab hides its badge.
 */
public class NewFriendMessageClickEvent {
}
