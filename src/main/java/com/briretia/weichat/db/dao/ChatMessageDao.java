/*
 * Stores chat messages keyed by packetId and reads them per conversation, that is, per owner and
 * friend pair. Saving a message also updates that conversation's row through FriendDao, which
 * feeds the list's preview and unread count. The single instance builds its DAO once on
 * SQLiteHelper's connection; if that fails, the error is only logged.
 */
package com.briretia.weichat.db.dao;

import android.util.Log;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.SQLiteHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of the signed-in user's conversations, each under its owner and friend.
 */
public class ChatMessageDao {
    private static ChatMessageDao instance;
    /**
     * Keyed by String because the id is the message's packetId, which is why idExists is given it.
     */
    private Dao<ChatMessage, String> messageDao;

    /**
     * Made on first use; the second null check inside the lock keeps two threads from each
     * building an instance.
     */
    public static ChatMessageDao getInstance() {
        if (instance == null) {
            synchronized (ChatMessageDao.class) {
                if (instance == null) {
                    instance = new ChatMessageDao();
                }
            }
        }
        return instance;
    }

    private ChatMessageDao() {
        try {
            messageDao = DaoManager.createDao(
                    OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                            .getConnectionSource(), ChatMessage.class);
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "createDao", e);
        }
    }

    /**
     * How often a message of this type is sent again when it gets no receipt: text and cards 5 times.
     */
    public static int fillReCount(int type) {
        return 5;
    }

    /**
     * Keeps a new message of the conversation with friendId; false when one with its packetId exists.
     * The message becomes the conversation's last one (unread when the friend sent it).
     */
    public boolean saveNewSingleChatMessage(String ownerId, String friendId, ChatMessage message) {
        try {
            // A null packetId, or one already stored, returns false before anything is written. A
            // message received twice is thus stored once and raises the unread count once.
            if (message.getPacketId() == null || messageDao.idExists(message.getPacketId())) {
                return false;
            }
            message.setOwnerId(ownerId);
            message.setFriendId(friendId);
            // mySend is true only when the sender is the owner, e.g. owner "a" with fromUserId
            // "a"; a null fromUserId gives false.
            message.setMySend(ownerId.equals(message.getFromUserId()));
            // create returns the number of rows written; anything but 1 means nothing was stored,
            // so the conversation is left untouched.
            if (messageDao.create(message) != 1) {
                return false;
            }
            boolean unread = !ownerId.equals(message.getFromUserId());
            // Only a message from the friend passes a sender name and raises the unread count by
            // one. The name is used only if the conversation has to be made.
            FriendDao.getInstance().updateFriendContent(ownerId, friendId, unread ? message.getFromUserName() : null, message, unread);
            return true;
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "save", e);
            return false;
        }
    }

    public List<ChatMessage> getMessages(String ownerId, String friendId) {
        try {
            // Oldest first by timeSend; on error the result is null, not an empty list, so callers
            // must check it.
            return messageDao.queryBuilder().orderBy("timeSend", true).where()
                    .eq("ownerId", ownerId).and().eq("friendId", friendId).query();
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "getMessages", e);
            return null;
        }
    }

    /**
     * Deletes every message row of the conversation, not a table; the conversation row in
     * FriendDao keeps its preview until it is reset separately.
     */
    public void deleteMessageTable(String ownerId, String friendId) {
        try {
            DeleteBuilder<ChatMessage, String> delete = messageDao.deleteBuilder();
            delete.where().eq("ownerId", ownerId).and().eq("friendId", friendId);
            delete.delete();
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "deleteMessageTable", e);
        }
    }

    public void updateMessageRead(String ownerId, String friendId, String packetId) {
        try {
            UpdateBuilder<ChatMessage, String> update = messageDao.updateBuilder();
            // packetId is the table's id, so matching it alone picks at most one message.
            update.updateColumnValue("sendRead", true).where().eq("packetId", new SelectArg(packetId));
            update.update();
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "updateMessageRead", e);
        }
    }

    /**
     * The friend's messages that contain the text, newest first, each as a copy of the friend whose
     * content and time are that message's.
     */
    public List<Friend> queryChatMessageByContent(Friend friend, String text) {
        List<Friend> result = new ArrayList<>();
        try {
            // The text is wrapped as %text% for LIKE, so "hi" matches "oh hi there"; every value
            // is passed as a bound SelectArg parameter.
            List<ChatMessage> messages = messageDao.queryBuilder().orderBy("timeSend", false).where()
                    .eq("ownerId", new SelectArg(friend.getOwnerId())).and().eq("friendId", new SelectArg(friend.getUserId()))
                    .and().like("content", new SelectArg("%" + text + "%")).query();
            for (ChatMessage message : messages) {
                // A fresh Friend for each hit, never saved, so each message can be shown like a
                // conversation row without changing the stored one.
                Friend hit = new Friend();
                hit.setOwnerId(friend.getOwnerId());
                hit.setUserId(friend.getUserId());
                hit.setNickName(friend.getNickName());
                hit.setRoomFlag(friend.getRoomFlag());
                hit.setType(message.getType());
                hit.setContent(message.getContent());
                hit.setTimeSend(message.getTimeSend());
                result.add(hit);
            }
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "queryChatMessageByContent", e);
        }
        // Empty, not null, when nothing matches or the query fails.
        return result;
    }
}
