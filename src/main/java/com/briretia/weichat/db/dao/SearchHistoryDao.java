/*
 * Keeps per-user search history in a SQLite table through an ORMLite Dao that the private
 * constructor builds once from the shared SQLiteHelper. getInstance hands out the single, lazily
 * created instance, and every method then reads or writes through the public searchHistoryDao
 * field. Rows carry a key1 or key2 value. The two create methods insert only when no row with the
 * same user and key exists, and the listing and delete methods skip rows whose key equals "0".
 * SQLException is caught and printed, and the method returns false, an empty list or null instead.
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
import com.briretia.weichat.bean.SearchHistoryBean;
import com.briretia.weichat.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
    /**
     * Set on the first getInstance call and then reused for the life of the process; constructing
     * it is what opens the database.
     */
    private static SearchHistoryDao instance;
    /**
     * Stays null if createDao in the constructor throws, and getInstance still hands out the
     * instance in that case.
     */
    public Dao<SearchHistoryBean, Integer> searchHistoryDao;

    /**
     * The unlocked test skips the lock after the first call, and the second test inside the lock
     * stops two racing threads from each building an instance.
     */
    public static SearchHistoryDao getInstance() {
        if (instance == null) {
            synchronized (SearchHistoryDao.class) {
                if (instance == null) {
                    instance = new SearchHistoryDao();
                }

            }
        }
        return instance;
    }

    /**
     * Releases the helper reference taken in the constructor; ORMLite counts getHelper and
     * releaseHelper calls, so this balances the one getHelper made per instance.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    private SearchHistoryDao() {
        try {
            // Gets the shared helper by class; DaoManager binds the new Dao to that helper's
            // ConnectionSource.
            SQLiteHelper helper = OpenHelperManager.getHelper(MyApplication.getInstance(),
                    SQLiteHelper.class);
            ConnectionSource cs = helper.getConnectionSource();
            searchHistoryDao = DaoManager.createDao(cs, SearchHistoryBean.class);
            Log.e("searchHistoryDao", "createSearchHistoryDaoSucess");

        } catch (SQLException e) {
            Log.e("searchHistoryDao", "createSearchHistoryDaoError");

            e.printStackTrace();

        }
    }

    //此方法是有key1的添加数据库
    public boolean createSearchHistory_key1(SearchHistoryBean searchHistoryBean) {
        try {
            // Checks that the (userId, key1) pair is unique: any existing row makes the call
            // return false without inserting. If the lookup itself fails, it returns null and the
            // insert still goes ahead.
            List<SearchHistoryBean> list = getHistroyByKey1(searchHistoryBean.getUserId(),searchHistoryBean.getKey1());
            if (list != null && list.size() > 0) {
                return false;
            }
            searchHistoryDao.create(searchHistoryBean);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    //这个是创建有key2的方法
    public boolean createSearchHistory_key2(SearchHistoryBean searchHistoryBean) {
        try {
            // Same check as createSearchHistory_key1, but on (userId, key2); key1 is not compared.
            List<SearchHistoryBean> list = getHistroyByKey2(searchHistoryBean.getUserId(),searchHistoryBean.getKey2());
            if (list != null && list.size() > 0) {
                return false;
            }
            searchHistoryDao.create(searchHistoryBean);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<SearchHistoryBean> getAllSearchHistorys(String userid) {
        List<SearchHistoryBean> list = new ArrayList<>();
        try {
            QueryBuilder<SearchHistoryBean, Integer> builder = searchHistoryDao.queryBuilder();
            Where<SearchHistoryBean, Integer> where = builder.where();
            where.eq("userId", userid);
            // false means descending, so rows with the highest _id come first.
            builder.orderBy("_id", false);
            PreparedQuery<SearchHistoryBean> preparedQuery = builder.prepare();
            list = searchHistoryDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    //有key1的历史记录
    public List<SearchHistoryBean> getAllSearchHistorysByKey1(String userid) {
        List<SearchHistoryBean> list = new ArrayList<>();
        try {
            QueryBuilder<SearchHistoryBean, Integer> builder = searchHistoryDao.queryBuilder();
            Where<SearchHistoryBean, Integer> where = builder.where();
            where.eq("userId", userid).and().ne("key1", "0");
            builder.orderBy("_id", false);
            PreparedQuery<SearchHistoryBean> preparedQuery = builder.prepare();
            list = searchHistoryDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    //有key2的历史记录
    public List<SearchHistoryBean> getAllSearchHistorysByKey2(String userid) {
        List<SearchHistoryBean> list = new ArrayList<>();
        try {
            QueryBuilder<SearchHistoryBean, Integer> builder = searchHistoryDao.queryBuilder();
            Where<SearchHistoryBean, Integer> where = builder.where();
            where.eq("userId", userid).and().ne("key2", "0");
            builder.orderBy("_id", false);
            PreparedQuery<SearchHistoryBean> preparedQuery = builder.prepare();
            list = searchHistoryDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<SearchHistoryBean> getHistroyByKey1(String userId,String key1_value) {
        try {

            // Matches user and key1 exactly; returns null rather than an empty list when the query
            // fails.
            PreparedQuery<SearchHistoryBean> query = searchHistoryDao.queryBuilder()
                    .where().eq("userId", userId).and().eq("key1",key1_value).prepare();
            List<SearchHistoryBean> list = searchHistoryDao.query(query);
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<SearchHistoryBean> getHistroyByKey2(String userId,String key2_value) {
        try {
            PreparedQuery<SearchHistoryBean> query = searchHistoryDao.queryBuilder()
                    .where().eq("userId", userId).and().eq("key2",key2_value).prepare();
            List<SearchHistoryBean> list = searchHistoryDao.query(query);
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean deleteHistoryByKey1(String userId) {
        List<SearchHistoryBean> list = new ArrayList<>();
        try {
            QueryBuilder<SearchHistoryBean, Integer> builder = searchHistoryDao.queryBuilder();
            Where<SearchHistoryBean, Integer> where = builder.where();
            where.eq("userId", userId).and().ne("key1", "0");
            PreparedQuery<SearchHistoryBean> queryBuilder = builder.prepare();
            list = searchHistoryDao.query(queryBuilder);
            searchHistoryDao.delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteHistoryByKey2(String userId) {
        List<SearchHistoryBean> list = new ArrayList<>();
        try {
            QueryBuilder<SearchHistoryBean, Integer> builder = searchHistoryDao.queryBuilder();
            Where<SearchHistoryBean, Integer> where = builder.where();
            where.eq("userId", userId).and().ne("key2", "0");
            PreparedQuery<SearchHistoryBean> queryBuilder = builder.prepare();
            list = searchHistoryDao.query(queryBuilder);
            searchHistoryDao.delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


}
