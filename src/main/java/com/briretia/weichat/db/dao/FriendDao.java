package com.briretia.weichat.db.dao;

import android.util.Log;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.db.SQLiteHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

/**
 * The signed-in user's contacts (tb_friends).
 */
public class FriendDao {
    /** The system entry that carries the new-friend requests. */
    public static final String NEW_FRIEND_ID = "10001";
    private static FriendDao instance;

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

    private Dao<Friend, Integer> dao() throws SQLException {
        return DaoManager.createDao(OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                .getConnectionSource(), Friend.class);
    }

    /**
     * The owner's conversation with a user or room, or null when there is none.
     */
    public Friend getFriend(String ownerId, String friendId) {
        if (ownerId == null || friendId == null) {
            return null;
        }
        try {
            return dao().queryBuilder().where().eq("ownerId", ownerId).and().eq("userId", friendId).queryForFirst();
        } catch (SQLException e) {
            Log.e("FriendDao", "getFriend", e);
            return null;
        }
    }

    /**
     * Makes a local contact for someone the user deals with but has not added, e.g. the other side
     * of an order, so a chat with them can open.
     */
    public Friend createNewFriend(String ownerId, String friendId, String nickName) {
        Friend friend = getFriend(ownerId, friendId);
        if (friend != null) {
            return friend;
        }
        friend = new Friend();
        friend.setOwnerId(ownerId);
        friend.setUserId(friendId);
        friend.setNickName(nickName);
        try {
            dao().create(friend);
        } catch (SQLException e) {
            Log.e("FriendDao", "createNewFriend", e);
        }
        return friend;
    }

    /**
     * Makes the system entries a signed-in user always has, when they are missing.
     */
    public void checkSystemFriend(String ownerId) {
        if (getFriend(ownerId, NEW_FRIEND_ID) == null) {
            createNewFriend(ownerId, NEW_FRIEND_ID, "新的朋友");
        }
    }

    /** The user's contacts that are people, without the system entries. */
    public long getFriendsCount(String ownerId) throws SQLException {
        return dao().queryBuilder().where().eq("ownerId", ownerId).and().eq("roomFlag", 0)
                .and().notIn("userId", "10000", NEW_FRIEND_ID).countOf();
    }

    public long getGroupsCount(String ownerId) throws SQLException {
        return dao().queryBuilder().where().eq("ownerId", ownerId).and().ne("roomFlag", 0).countOf();
    }

    public Friend getMucFriendByRoomId(String ownerId, String roomId) {
        if (ownerId == null || roomId == null) {
            return null;
        }
        try {
            return dao().queryBuilder().where().eq("ownerId", ownerId).and().eq("roomId", roomId).queryForFirst();
        } catch (SQLException e) {
            Log.e("FriendDao", "getMucFriendByRoomId", e);
            return null;
        }
    }

    public void deleteFriend(String ownerId, String friendId) {
        Friend friend = getFriend(ownerId, friendId);
        if (friend != null) {
            try {
                dao().delete(friend);
            } catch (SQLException e) {
                Log.e("FriendDao", "deleteFriend", e);
            }
        }
    }

    public boolean saveFriend(Friend friend) {
        try {
            dao().createOrUpdate(friend);
            return true;
        } catch (SQLException e) {
            Log.e("FriendDao", "saveFriend", e);
            return false;
        }
    }
}
