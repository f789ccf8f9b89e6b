/*
 * Keeps one row per conversation of each owner, found by ownerId and userId: a person, a group
 * when roomFlag is not 0, or a system entry. ChatMessageDao calls updateFriendContent for each new
 * message. That call sets the preview and unread count that getNearlyFriendMsg and
 * getMsgUnReadNumTotal read back. Methods log a SQLException and return null, false or an empty
 * list, except the two count methods, which throw.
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
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's conversations (friends and groups), each with its last message and unread count.
 */
public class FriendDao {
    /** The system entry that carries the new-friend requests. */
    public static final String NEW_FRIEND_ID = "10001";
    private static FriendDao instance;
    /**
     * Its key is an Integer row id, not userId, so the same userId can have a row under several
     * owners.
     */
    public Dao<Friend, Integer> friendDao;

    public static FriendDao getInstance() {
        if (instance == null) {
            synchronized (FriendDao.class) {
                if (instance == null) {
                    instance = new FriendDao();
                }
            }
        }
        return instance;
    }

    private FriendDao() {
        try {
            friendDao = DaoManager.createDao(OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                    .getConnectionSource(), Friend.class);
        } catch (SQLException e) {
            Log.e("FriendDao", "create", e);
        }
    }

    public Friend getFriend(String ownerId, String friendId) {
        // Null ids return null at once, which callers treat as a conversation that does not exist
        // yet.
        if (ownerId == null || friendId == null) {
            return null;
        }
        try {
            return friendDao.queryBuilder().where().eq("ownerId", ownerId).and().eq("userId", friendId).queryForFirst();
        } catch (SQLException e) {
            Log.e("FriendDao", "getFriend", e);
            return null;
        }
    }

    public Friend getMucFriendByRoomId(String ownerId, String roomId) {
        try {
            return friendDao.queryBuilder().where().eq("ownerId", ownerId).and().eq("roomId", roomId).queryForFirst();
        } catch (SQLException e) {
            Log.e("FriendDao", "getMucFriendByRoomId", e);
            return null;
        }
    }

    /**
     * Stores a conversation: a new one (read from nowhere) is added, one read from here is updated.
     */
    public boolean createOrUpdateFriend(Friend friend) {
        try {
            // createOrUpdate decides by the Integer id: a Friend read by getFriend carries its id
            // and is updated, while a new Friend is inserted and receives one.
            friendDao.createOrUpdate(friend);
            return true;
        } catch (SQLException e) {
            Log.e("FriendDao", "createOrUpdateFriend", e);
            return false;
        }
    }

    /**
     * Conversations that have a message, pinned ones first (latest pin first), then by the last
     * message's time, newest first.
     */
    public List<Friend> getNearlyFriendMsg(String ownerId) {
        try {
            QueryBuilder<Friend, Integer> builder = friendDao.queryBuilder();
            // Rows with null or empty content are left out, so resetFriendMessage, which sets
            // content to "", hides a conversation here without deleting it.
            builder.where().eq("ownerId", ownerId).and().isNotNull("content").and().ne("content", "");
            // For example, rows pinned at 500 and 300, then unpinned rows with timeSend 90 and 80,
            // come out as 500, 300, 90, 80, because resetTopFriend's 0 sorts after any pin time.
            builder.orderBy("topTime", false).orderBy("timeSend", false);
            return new ArrayList<>(builder.query());
        } catch (SQLException e) {
            Log.e("FriendDao", "getNearlyFriendMsg", e);
            return new ArrayList<>();
        }
    }

    /**
     * Stores a message as the conversation's last one; one not sent by the user counts as unread.
     * The conversation is made when it does not exist yet.
     */
    public void updateFriendContent(String ownerId, String friendId, String nickName, ChatMessage message, boolean unread) {
        Friend friend = getFriend(ownerId, friendId);
        // A conversation not stored yet is made here under the nickName given; for an existing
        // one, the nickName argument is not used.
        if (friend == null) {
            friend = new Friend();
            friend.setOwnerId(ownerId);
            friend.setUserId(friendId);
            friend.setNickName(nickName);
        }
        friend.setContent(message.getContent());
        friend.setType(message.getType());
        friend.setTimeSend(message.getTimeSend());
        // Adds one per call, so this must run once per message; saveNewSingleChatMessage ensures
        // that by refusing a packetId it already has.
        if (unread) {
            friend.setUnReadNum(friend.getUnReadNum() + 1);
        }
        createOrUpdateFriend(friend);
    }

    /**
     * Writes one column on the matching rows. A null ownerId matches that friendId under every
     * owner, as the pin methods use it; otherwise only that owner's row changes.
     */
    private void update(String ownerId, String friendId, String column, Object value) {
        try {
            UpdateBuilder<Friend, Integer> builder = friendDao.updateBuilder();
            builder.updateColumnValue(column, value);
            if (ownerId == null) {
                builder.where().eq("userId", friendId);
            } else {
                builder.where().eq("ownerId", ownerId).and().eq("userId", friendId);
            }
            builder.update();
        } catch (SQLException e) {
            Log.e("FriendDao", "update " + column, e);
        }
    }

    /**
     * Pins by storing the time; a larger time sorts earlier in getNearlyFriendMsg, so the latest
     * pin comes first.
     */
    public void updateTopFriend(String friendId, long time) {
        update(null, friendId, "topTime", time);
    }

    public void resetTopFriend(String friendId) {
        // 0 sorts after every pinned time, so the row goes back to being ordered by timeSend
        // alone.
        update(null, friendId, "topTime", 0L);
    }

    public void markUserMessageRead(String ownerId, String friendId) {
        update(ownerId, friendId, "unReadNum", 0);
    }

    /**
     * Empties the conversation's preview and unread count; the friend stays.
     */
    public void resetFriendMessage(String ownerId, String friendId) {
        // The empty content, not null, is enough to drop the row from getNearlyFriendMsg.
        update(ownerId, friendId, "unReadNum", 0);
        update(ownerId, friendId, "content", "");
    }

    /**
     * Removes only the conversation row; its messages stay in the ChatMessage table until
     * ChatMessageDao.deleteMessageTable runs.
     */
    public void deleteFriend(String ownerId, String friendId) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<Friend, Integer> builder = friendDao.deleteBuilder();
            builder.where().eq("ownerId", ownerId).and().eq("userId", friendId);
            builder.delete();
        } catch (SQLException e) {
            Log.e("FriendDao", "deleteFriend", e);
        }
    }

    public int getMsgUnReadNumTotal(String ownerId) {
        int total = 0;
        // Sums over getNearlyFriendMsg, so rows without content are not counted; e.g. unread
        // counts 2, 0 and 5 give 7.
        for (Friend friend : getNearlyFriendMsg(ownerId)) {
            total += friend.getUnReadNum();
        }
        return total;
    }

    /**
     * Makes a local contact for someone the user deals with but has not added, e.g. the other side
     * of an order, so a chat with them can open.
     */
    public Friend createNewFriend(String ownerId, String friendId, String nickName) {
        // An existing row is returned unchanged, even when given another nickName, so calling this
        // twice never makes a duplicate.
        Friend friend = getFriend(ownerId, friendId);
        if (friend != null) {
            return friend;
        }
        friend = new Friend();
        friend.setOwnerId(ownerId);
        friend.setUserId(friendId);
        friend.setNickName(nickName);
        createOrUpdateFriend(friend);
        return friend;
    }

    /**
     * Makes the system entries a signed-in user always has, when they are missing.
     */
    public void checkSystemFriend(String ownerId) {
        if (getFriend(ownerId, NEW_FRIEND_ID) == null) {
            // The entry starts with no content, so it does not appear in getNearlyFriendMsg until
            // a message is stored on it.
            createNewFriend(ownerId, NEW_FRIEND_ID, "新的朋友");
        }
    }

    /** The user's contacts that are people, without the system entries. */
    public long getFriendsCount(String ownerId) throws SQLException {
        // roomFlag 0 marks a person, and the two system ids are left out. countOf counts rows
        // without loading them, and a SQLException reaches the caller.
        return friendDao.queryBuilder().where().eq("ownerId", ownerId).and().eq("roomFlag", 0)
                .and().notIn("userId", "10000", NEW_FRIEND_ID).countOf();
    }

    /** The user's group conversations. */
    public List<Friend> getAllRooms(String ownerId) {
        try {
            // Any roomFlag other than 0 counts as a group.
            return friendDao.queryBuilder().where().eq("ownerId", new SelectArg(ownerId)).and().ne("roomFlag", 0).query();
        } catch (SQLException e) {
            Log.e("FriendDao", "getAllRooms", e);
            return new ArrayList<>();
        }
    }

    public long getGroupsCount(String ownerId) throws SQLException {
        // Same filter as getAllRooms, but counted instead of loaded; unlike getAllRooms, this
        // throws on error.
        return friendDao.queryBuilder().where().eq("ownerId", ownerId).and().ne("roomFlag", 0).countOf();
    }
}
