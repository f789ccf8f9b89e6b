package com.briretia.weichat.db.dao;

import android.util.Log;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.SQLiteHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The messages of each conversation, one table per owner and friend: msg_<owner>_<friend>.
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

    private Dao<ChatMessage, Integer> dao(String ownerId, String friendId) throws SQLException {
        ConnectionSource source = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                .getConnectionSource();
        DatabaseTableConfig<ChatMessage> config = DatabaseTableConfig.fromClass(source, ChatMessage.class);
        config.setTableName("msg_" + ownerId + "_" + friendId);
        TableUtils.createTableIfNotExists(source, config);
        return DaoManager.createDao(source, config);
    }

    /**
     * Stores a message of a one-to-one conversation; a message whose packetId is already stored is
     * not stored twice.
     */
    public boolean saveNewSingleChatMessage(String ownerId, String friendId, ChatMessage message) {
        try {
            Dao<ChatMessage, Integer> dao = dao(ownerId, friendId);
            if (!dao.queryForEq("packetId", message.getPacketId()).isEmpty()) {
                return false;
            }
            dao.create(message);
            return true;
        } catch (SQLException e) {
            Log.e("ChatMessageDao", "saveNewSingleChatMessage", e);
            return false;
        }
    }
}
