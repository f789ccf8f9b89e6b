package com.briretia.weichat.db.dao;

import android.util.Log;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.SQLiteHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages, one table per conversation: msg_&lt;owner&gt;_&lt;friend&gt;.
 */
public class ChatMessageDao {
    private static ChatMessageDao instance;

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

    /**
     * How often a message of this type is sent again when it gets no receipt: text and cards 5 times.
     */
    public static int fillReCount(int type) {
        return 5;
    }

    private static String tableName(String ownerId, String friendId) {
        return ("msg_" + ownerId + "_" + friendId).replaceAll("[^A-Za-z0-9_]", "_");
    }

    private ConnectionSource source() {
        return OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class).getConnectionSource();
    }

    /**
     * The conversation's table, made when missing. DaoManager keeps one DAO per class and would hand
     * the first table's DAO to every other table, so its cache is emptied before the table is made
     * and the DAO is built here.
     */
    private Dao<ChatMessage, Integer> getDao(String ownerId, String friendId) throws SQLException {
        ConnectionSource source = source();
        DatabaseTableConfig<ChatMessage> config = DatabaseTableConfig.fromClass(source, ChatMessage.class);
        config.setTableName(tableName(ownerId, friendId));
        DaoManager.clearCache();
        TableUtils.createTableIfNotExists(source, config);
        return new BaseDaoImpl<ChatMessage, Integer>(source, config) {
        };
    }

    /**
     * Saves a message in the conversation between ownerId and friendId, once per packet id, and
     * makes it the conversation's last message (unread when the friend sent it).
     */
    public boolean saveNewSingleChatMessage(String ownerId, String friendId, ChatMessage message) {
        try {
            Dao<ChatMessage, Integer> dao = getDao(ownerId, friendId);
            if (message.getPacketId() != null && dao.queryBuilder().where().eq("packetId", message.getPacketId()).countOf() > 0) {
                return false;
            }
            dao.create(message);
            boolean unread = !ownerId.equals(message.getFromUserId());
            FriendDao.getInstance().updateFriendContent(ownerId, friendId, unread ? message.getFromUserName() : null, message, unread);
            return true;
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "save", e);
            return false;
        }
    }

    public void updateMessageRead(String ownerId, String friendId, String packetId) {
        try {
            com.j256.ormlite.stmt.UpdateBuilder<ChatMessage, Integer> builder = getDao(ownerId, friendId).updateBuilder();
            builder.updateColumnValue("sendRead", true).where().eq("packetId", packetId);
            builder.update();
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "updateMessageRead", e);
        }
    }

    public List<ChatMessage> getSingleChatMessages(String ownerId, String friendId) {
        try {
            return getDao(ownerId, friendId).queryBuilder().orderBy("timeSend", true).query();
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "get", e);
            return new ArrayList<>();
        }
    }

    public void deleteMessageTable(String ownerId, String friendId) {
        try {
            ConnectionSource source = source();
            DatabaseTableConfig<ChatMessage> config = DatabaseTableConfig.fromClass(source, ChatMessage.class);
            config.setTableName(tableName(ownerId, friendId));
            TableUtils.dropTable(source, config, true);
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "deleteMessageTable", e);
        }
    }

    /**
     * The friend's messages that contain the text, each as a copy of the friend whose content and
     * time are that message's.
     */
    public List<Friend> queryChatMessageByContent(Friend friend, String text) {
        List<Friend> result = new ArrayList<>();
        try {
            List<ChatMessage> messages = getDao(friend.getOwnerId(), friend.getUserId()).queryBuilder()
                    .orderBy("timeSend", false).where().like("content", new com.j256.ormlite.stmt.SelectArg("%" + text + "%")).query();
            for (ChatMessage message : messages) {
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
            Log.e("ChatMessageDao", "query", e);
        }
        return result;
    }
}
