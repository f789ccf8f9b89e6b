/*
 * Counts one signed-in user's MyZan rows; a single lazily created instance serves every caller.
 */
package com.briretia.weichat.db.dao;

import android.util.Log;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.MyZan;
import com.briretia.weichat.db.SQLiteHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

/**
 * The praises the signed-in user has received and not yet seen (tb_myzan).
 */
public class MyZanDao {
    private static MyZanDao instance;

    public static MyZanDao getInstance() {
        if (instance == null) {
            synchronized (MyZanDao.class) {
                if (instance == null) {
                    instance = new MyZanDao();
                }
            }
        }
        return instance;
    }

    /**
     * The Dao is looked up through DaoManager on every call rather than held in a field. countOf
     * yields a long that is narrowed to int, and any SQLException is logged and reported as 0.
     */
    public int getZanSize(String loginUserId) {
        try {
            return (int) DaoManager.createDao(OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                    .getConnectionSource(), MyZan.class).queryBuilder().where().eq("loginUserId", loginUserId).countOf();
        } catch (SQLException e) {
            Log.e("MyZanDao", "getZanSize", e);
            return 0;
        }
    }
}
