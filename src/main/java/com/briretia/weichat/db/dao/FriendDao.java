package com.briretia.weichat.db.dao;

import android.util.Log;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.db.SQLiteHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's contacts: people and the groups joined.
 */
public class FriendDao {
    private static FriendDao instance;
    private Dao<Friend, Integer> friendDao;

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
            friendDao = DaoManager.createDao(
                    OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                            .getConnectionSource(), Friend.class);
        } catch (SQLException e) {
            Log.e("FriendDao", "createDao", e);
        }
    }

    private Friend queryOne(String ownerId, String column, String value) {
        Map<String, Object> match = new HashMap<>();
        match.put("ownerId", ownerId);
        match.put(column, value);
        try {
            List<Friend> friends = friendDao.queryForFieldValuesArgs(match);
            return friends.isEmpty() ? null : friends.get(0);
        } catch (SQLException e) {
            Log.e("FriendDao", "query", e);
            return null;
        }
    }

    public Friend getFriend(String ownerId, String friendId) {
        return queryOne(ownerId, "userId", friendId);
    }

    public Friend getMucFriendByRoomId(String ownerId, String roomId) {
        return queryOne(ownerId, "roomId", roomId);
    }

    public void deleteFriend(String ownerId, String friendId) {
        Friend friend = getFriend(ownerId, friendId);
        if (friend != null) {
            try {
                friendDao.delete(friend);
            } catch (SQLException e) {
                Log.e("FriendDao", "deleteFriend", e);
            }
        }
    }

    /** Starts a conversation with someone who is not yet a contact. */
    public Friend createNewFriend(String ownerId, String userId, String nickName) {
        Friend friend = new Friend();
        friend.setOwnerId(ownerId);
        friend.setUserId(userId);
        friend.setNickName(nickName);
        saveFriend(friend);
        return friend;
    }

    public boolean saveFriend(Friend friend) {
        try {
            friendDao.createOrUpdate(friend);
            return true;
        } catch (SQLException e) {
            Log.e("FriendDao", "saveFriend", e);
            return false;
        }
    }
}
