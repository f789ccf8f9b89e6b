/*
 * Reads and writes User rows, keyed by their String userId, through one ORMLite Dao that the
 * single lazily made instance creates. Database errors are logged and turned into null or false.
 */
package com.briretia.weichat.db.dao;

import android.util.Log;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.db.SQLiteHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

/**
 * Keeps the signed-in user's record.
 */
public class UserDao {
    private static UserDao instance;
    public Dao<User, String> userDao;

    public static UserDao getInstance() {
        if (instance == null) {
            synchronized (UserDao.class) {
                if (instance == null) {
                    instance = new UserDao();
                }
            }
        }
        return instance;
    }

    private UserDao() {
        try {
            userDao = DaoManager.createDao(
                    OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                            .getConnectionSource(), User.class);
        } catch (SQLException e) {
            Log.e("userDao", "createUserDaoError", e);
        }
    }

    /**
     * Null both when no row has this userId and when the query fails.
     */
    public User getUserByUserId(String userId) {
        try {
            return userDao.queryForId(userId);
        } catch (SQLException e) {
            Log.e("userDao", "getUserByUserId", e);
            return null;
        }
    }

    public boolean saveUser(User user) {
        try {
            // Inserts the user when no row has its id yet; otherwise it overwrites that row with
            // every field of the given object.
            userDao.createOrUpdate(user);
            return true;
        } catch (SQLException e) {
            Log.e("userDao", "saveUser", e);
            return false;
        }
    }

    public boolean updateByUser(User user) {
        // Identical to saveUser, so updating an unknown user inserts it.
        return saveUser(user);
    }
}
