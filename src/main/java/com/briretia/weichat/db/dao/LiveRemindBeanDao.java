/*
 * Stores live-stream reminders per user through an ORMLite Dao, using the same singleton and
 * helper release pattern as the device DAOs. createLiveRemindBean inserts a reminder only when
 * none exists yet for the same userId and liveId. Deletes work either for the whole user or for
 * one liveId. Queries return reminders newest first, or look up one pair.
 */
package com.briretia.weichat.db.dao;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.LiveRemindBean;
import com.briretia.weichat.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LiveRemindBeanDao {
    private static LiveRemindBeanDao instance = null;
    public Dao<LiveRemindBean, Integer> liveRemindBeanDao;

    public static LiveRemindBeanDao getInstance() {
        if (instance == null) {
            // Locks on DeviceWarnDao.class, not on this class, so the first creation of this DAO
            // shares a monitor with DeviceWarnDao.getInstance.
            synchronized (DeviceWarnDao.class) {
                if (instance == null) {
                    instance = new LiveRemindBeanDao();
                }
            }
        }
        return instance;
    }

    private LiveRemindBeanDao() {
        try {
            // Borrows the reference-counted SQLiteHelper. finalize releases it again.
            liveRemindBeanDao = DaoManager.createDao(
                    OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                            .getConnectionSource(), LiveRemindBean.class);
            Log.e("deviceWarnDao", "createDeviceWarnDaooSucess");
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("deviceWarnDao", "createDeviceWarnDaooError");
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    // 创建内容
    public boolean createLiveRemindBean(LiveRemindBean liveRemindBean) {
        try {
            // A reminder is a duplicate when the same userId already has this liveId, and then
            // false is returned. If the lookup fails it returns null, and the insert is attempted
            // anyway.
            List<LiveRemindBean> liveRemindBeans = getLiveRemindBeansByUserId(liveRemindBean.getUserId(),liveRemindBean.getLiveId());
            if (liveRemindBeans != null && liveRemindBeans.size() > 0) {
                return false;
            }
            liveRemindBeanDao.create(liveRemindBean);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 删除内容
    public void deleteLiveRemindBean(String userId) {
        try {
            DeleteBuilder<LiveRemindBean, Integer> deleteBuilder = liveRemindBeanDao.deleteBuilder();
            deleteBuilder.where().eq("userId", userId);
            PreparedDelete<LiveRemindBean> prepare = deleteBuilder.prepare();
            liveRemindBeanDao.delete(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 删除内容
    public void deleteliveRemindBeanById(String userId, String liveId) {
        try {
            DeleteBuilder<LiveRemindBean, Integer> deleteBuilder = liveRemindBeanDao.deleteBuilder();
            // Removes only this user's reminder for the liveId; reminders of other users for the
            // same live stay.
            deleteBuilder.where().eq("userId", userId).and().eq("liveId", liveId);
            PreparedDelete<LiveRemindBean> prepare = deleteBuilder.prepare();
            liveRemindBeanDao.delete(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<LiveRemindBean> getAllLiveRemindBeans(String userId) {
        List<LiveRemindBean> result = new ArrayList<>();
        try {
            // Sorts on _id descending, so the latest inserted reminders come first. On error the
            // list stays empty.
            PreparedQuery<LiveRemindBean> query = liveRemindBeanDao.queryBuilder().orderBy("_id",false).where().eq("userId", userId).prepare();
            result = liveRemindBeanDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<LiveRemindBean> getLiveRemindBeansByUserId(String userId,String liveId) {
        try {
            // Returns null on SQLException, which the duplicate check in createLiveRemindBean
            // treats as no match.
            PreparedQuery<LiveRemindBean> query = liveRemindBeanDao.queryBuilder().where().eq("userId", userId).and().eq("liveId", liveId).prepare();
            return liveRemindBeanDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
