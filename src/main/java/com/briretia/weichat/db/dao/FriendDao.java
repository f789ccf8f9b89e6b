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
 * Keeps the signed-in user's conversations.
 */
public class FriendDao {
    private static FriendDao instance;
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
            friendDao = DaoManager.createDao(
                    OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                            .getConnectionSource(), Friend.class);
        } catch (SQLException e) {
            Log.e("friendDao", "createFriendDaoError", e);
        }
    }

    /**
     * The owner's conversation with a user or room, or null when there is none.
     */
    public Friend getFriend(String ownerId, String friendId) {
        if (ownerId == null || friendId == null) {
            return null;
        }
        try {
            return friendDao.queryBuilder().where().eq("ownerId", ownerId).and().eq("userId", friendId).queryForFirst();
        } catch (SQLException e) {
            Log.e("friendDao", "getFriend", e);
            return null;
        }
    }
}
