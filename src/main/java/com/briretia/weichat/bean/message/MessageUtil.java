/*
 * Builds outgoing ChatMessage objects on behalf of the current User. Each message gets a fresh
 * packet id from a random UUID with its dashes removed, plus the sender's id and nickname, the
 * recipient id, the type, the content and the current time from TimeUtils, and it is marked as
 * sent by this user. The User, Friend and ChatMessage overloads only pick a recipient id and
 * delegate to the String version. Nothing shown here saves or sends the message.
 */
package com.briretia.weichat.bean.message;

import com.j256.ormlite.table.DatabaseTable;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.util.TimeUtils;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable
public class MessageUtil extends XmppMessage implements Cloneable, Serializable {
    private static final long serialVersionUID = -4231369003725583507L;

    public static ChatMessage createWillSendMessage(User user, int chatmode, String content, String sendId) {
        // A UUID string has 36 characters including four dashes, so removing them leaves a
        // 32-character hex id that is new on each call.
        final String newPacketId = UUID.randomUUID().toString().replace("-", "");
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setPacketId(newPacketId);
        chatMessage.setFromUserId(user.getUserId());
        chatMessage.setFromUserName(user.getNickName());
        chatMessage.setToUserId(sendId);
        chatMessage.setType(chatmode);
        chatMessage.setContent(content);
        chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        chatMessage.setMySend(true);
        return chatMessage;

    }

    /**
     * It sets the same fields as the String createWillSendMessage, including setMySend(true), and
     * draws its own fresh packet id.
     */
    public static ChatMessage createLocalMessage(User user, int chatmode, String content, String sendId) {
        final String newPacketId = UUID.randomUUID().toString().replace("-", "");
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setPacketId(newPacketId);
        chatMessage.setFromUserId(user.getUserId());
        chatMessage.setFromUserName(user.getNickName());
        chatMessage.setToUserId(sendId);
        chatMessage.setType(chatmode);
        chatMessage.setContent(content);
        chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        chatMessage.setMySend(true);
        return chatMessage;
    }

    public static ChatMessage createWillSendMessage(User user, int chatmode, String content, User toUser) {
        // A null toUser throws NullPointerException before any message is built.
        return createWillSendMessage(user, chatmode, content, toUser.getUserId());

    }

    public static ChatMessage createWillSendMessage(User user, int chatmode, String content, Friend chatMessage) {
        return createWillSendMessage(user, chatmode, content, chatMessage.getUserId());
    }

    /**
     * Takes the given message's toUserId, so the new message goes to the same recipient as the
     * earlier one.
     */
    public static ChatMessage createWillSendMessage(User user, int chatmode, String content, ChatMessage chatMessage) {
        return createWillSendMessage(user, chatmode, content, chatMessage.getToUserId());
    }
}
