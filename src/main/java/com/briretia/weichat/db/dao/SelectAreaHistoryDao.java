/*
 * Stores a per-user history of selected areas in SQLite through an ORMLite Dao that the private
 * constructor builds once from the shared SQLiteHelper; the lazily created singleton from
 * getInstance hands it out. createAreaHistory relies on getHistroyByCommunityCode to keep one row
 * per user and community code, and getAllAreaHistory lists a user's rows with the highest _id
 * first. SQL errors are printed and turned into false, an empty list or null.
 */
package com.briretia.weichat.db.dao;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.area.SelectAreaHistoryBean;
import com.briretia.weichat.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectAreaHistoryDao {

    private static SelectAreaHistoryDao instance;
    public Dao<SelectAreaHistoryBean, Integer> selectAreaHistoryDao;

    public static SelectAreaHistoryDao getInstance() {
        if (instance == null) {
            synchronized (SelectAreaHistoryDao.class) {
                if (instance == null) {
                    instance = new SelectAreaHistoryDao();
                }
            }
        }
        return instance;
    }

    /**
     * Balances the helper reference acquired in the constructor.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    private SelectAreaHistoryDao() {
        try {
            SQLiteHelper helper = OpenHelperManager.getHelper(MyApplication.getInstance(),
                    SQLiteHelper.class);
            ConnectionSource cs = helper.getConnectionSource();
            // If this throws, selectAreaHistoryDao stays null, while getInstance still returns the
            // instance.
            selectAreaHistoryDao = DaoManager.createDao(cs, SelectAreaHistoryBean.class);
            Log.e("SelectAreaHistoryDao", "createAreaHistorySucess");
        } catch (SQLException e) {
            Log.e("SeAreaDaoSQLException", "createAreaHistoryError");
            e.printStackTrace();
        }
    }
    public boolean createAreaHistory(SelectAreaHistoryBean data) {
        try {
            // Skips the insert and returns false when the user already has this community code; a
            // null from a failed lookup lets the insert proceed.
            List<SelectAreaHistoryBean> list = getHistroyByCommunityCode(data.getUserId(),data.getCommunityCode());
            if (list != null && list.size() > 0) {
                return false;
            }
            selectAreaHistoryDao.create(data);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<SelectAreaHistoryBean> getAllAreaHistory(String userid) {
        List<SelectAreaHistoryBean> list = new ArrayList<>();
        try {
            QueryBuilder<SelectAreaHistoryBean, Integer> builder = selectAreaHistoryDao.queryBuilder();
            Where<SelectAreaHistoryBean, Integer> where = builder.where();
            where.eq("userId", userid);
            // Descending order on _id puts the highest ids first.
            builder.orderBy("_id", false);
            PreparedQuery<SelectAreaHistoryBean> preparedQuery = builder.prepare();
            list = selectAreaHistoryDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<SelectAreaHistoryBean> getHistroyByCommunityCode(String userId,String community_Code) {
        try {
            PreparedQuery<SelectAreaHistoryBean> query = selectAreaHistoryDao.queryBuilder()
                    .where().eq("userId", userId).and().eq("communityCode",community_Code).prepare();
            List<SelectAreaHistoryBean> list = selectAreaHistoryDao.query(query);
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null, not an empty list, tells callers that the query failed.
        return null;
    }

}
