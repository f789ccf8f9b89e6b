package com.briretia.weichat.db.dao;

import android.util.Log;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.SQLiteHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * The messages of the signed-in user's conversations, each under its owner and friend.
 */
public class ChatMessageDao {
    private static ChatMessageDao instance;
    private Dao<ChatMessage, String> messageDao;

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

    /** Keeps a new message of the conversation with friendId; false when one with its packetId exists. */
    public boolean saveNewSingleChatMessage(String ownerId, String friendId, ChatMessage message) {
        try {
            if (message.getPacketId() == null || messageDao.idExists(message.getPacketId())) {
                return false;
            }
            message.setOwnerId(ownerId);
            message.setFriendId(friendId);
            return messageDao.create(message) == 1;
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "save", e);
            return false;
        }
    }

    public List<ChatMessage> getMessages(String ownerId, String friendId) {
        try {
            return messageDao.queryBuilder().orderBy("timeSend", true).where()
                    .eq("ownerId", ownerId).and().eq("friendId", friendId).query();
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "getMessages", e);
            return null;
        }
    }

    public void deleteMessageTable(String ownerId, String friendId) {
        try {
            DeleteBuilder<ChatMessage, String> delete = messageDao.deleteBuilder();
            delete.where().eq("ownerId", ownerId).and().eq("friendId", friendId);
            delete.delete();
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "deleteMessageTable", e);
        }
    }
}
