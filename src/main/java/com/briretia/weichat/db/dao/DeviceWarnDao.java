/*
 * Keeps per-user device warnings in ORMLite, using the same singleton and helper lifecycle as
 * DeviceDao. Inserts first look for a matching warning: createDeviceWarn matches on userId and
 * time, while createDeviceWarn02 also matches on id. getDeviceWarnsByUserIdAndtimeMax first
 * confirms that rows exist for a user and id, then runs raw SQL to read the latest time for them.
 * SQL errors are printed and turned into false, empty lists or null.
 */
package com.briretia.weichat.db.dao;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.DeviceWarn;
import com.briretia.weichat.db.SQLiteHelper;
import com.briretia.weichat.util.log.AppLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeviceWarnDao {
    private static DeviceWarnDao instance = null;
    public Dao<DeviceWarn, Integer> deviceWarnDao;

    public static DeviceWarnDao getInstance() {
        if (instance == null) {
            synchronized (DeviceWarnDao.class) {
                if (instance == null) {
                    instance = new DeviceWarnDao();
                }
            }
        }
        return instance;
    }

    private DeviceWarnDao() {
        try {
            deviceWarnDao = DaoManager.createDao(
                    OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                            .getConnectionSource(), DeviceWarn.class);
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
    public boolean createDeviceWarn(DeviceWarn deviceWarn) {
        try {
            // Counts a warning as a duplicate when the user already has one with the same time,
            // whatever its id. A null lookup result from a failed query lets the insert go ahead.
            List<DeviceWarn> deviceWarns = getDeviceWarnsByUserId(deviceWarn.getUserId(), deviceWarn.getTime());
            if (deviceWarns != null && deviceWarns.size() > 0) {
                return false;
            }
            deviceWarnDao.create(deviceWarn);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 创建内容
    public boolean createDeviceWarn02(DeviceWarn deviceWarn) {
        try {
            // A stricter check than createDeviceWarn: a row is a duplicate only if userId, time
            // and id all match. Two warnings at the same time with different ids are therefore
            // both stored.
            List<DeviceWarn> deviceWarns = getDeviceWarnsByUserIdAndId(deviceWarn.getUserId(), deviceWarn.getTime(), deviceWarn.getId());
            if (deviceWarns != null && deviceWarns.size() > 0) {
                return false;
            }
            deviceWarnDao.create(deviceWarn);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 删除内容
    public void deleteDeviceWarn(String userId) {
        try {
            DeleteBuilder<DeviceWarn, Integer> deleteBuilder = deviceWarnDao.deleteBuilder();
            // Removes all warnings of the user in one DELETE.
            deleteBuilder.where().eq("userId", userId);
            PreparedDelete<DeviceWarn> prepare = deleteBuilder.prepare();
            deviceWarnDao.delete(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 删除内容
    public void deleteDeviceWarnById(String userId, int id) {
        try {
            DeleteBuilder<DeviceWarn, Integer> deleteBuilder = deviceWarnDao.deleteBuilder();
            // Filters on the integer _id column, not the string id column that the lookup methods
            // use.
            deleteBuilder.where().eq("userId", userId).and().eq("_id", id);
            PreparedDelete<DeviceWarn> prepare = deleteBuilder.prepare();
            deviceWarnDao.delete(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<DeviceWarn> getAllDeviceWarns(String userId) {
        List<DeviceWarn> result = new ArrayList<>();
        try {
            // Orders by time descending, so the newest warnings come first. On error the empty
            // list above is returned.
            PreparedQuery<DeviceWarn> query = deviceWarnDao.queryBuilder().orderBy("time", false).where().eq("userId", userId)
                    .prepare();
            result = deviceWarnDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<DeviceWarn> getDeviceWarnsByUserId(String userId, long time) {
        try {
            // Returns null on SQLException, which createDeviceWarn treats as no match.
            PreparedQuery<DeviceWarn> query = deviceWarnDao.queryBuilder().where().eq("userId", userId).and().eq("time", time).prepare();
            return deviceWarnDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<DeviceWarn> getDeviceWarnsByUserIdAndId(String userId, long time, String id) {
        try {
            PreparedQuery<DeviceWarn> query = deviceWarnDao.queryBuilder().where().eq("userId", userId).and().eq("time", time).and().eq("id", id).prepare();
            return deviceWarnDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<DeviceWarn> getDeviceWarnsByUserIdAndtimeMax(String userId, String id) {
        List<DeviceWarn> deviceWarns01 = null;
        try {
            // Returns null early when the user has no warning with this id. Callers therefore get
            // null both when there are no rows and when SQL fails.
            deviceWarns01 = getIsDeviceWarnsByUserId(userId, id);
            if (deviceWarns01 == null || deviceWarns01.size() == 0) {
                return null;
            }
            // Raw SQL reads only the aggregate instead of loading whole rows. The table name
            // tb_devicewarn is written literally here and must match the table ORMLite maps
            // DeviceWarn to. The trailing userId and id arguments bind to the two placeholders in
            // that order.
            String sql = "select max(time) from tb_devicewarn WHERE userId=?";
            sql += " AND id=?";
            GenericRawResults<DeviceWarn> rawResults = deviceWarnDao.queryRaw(sql, new RawRowMapper<DeviceWarn>() {
                @Override
                public DeviceWarn mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    DeviceWarn deviceWarn = new DeviceWarn();
                    // Parses any non-empty column as the time and copies the outer id into the
                    // result. If no value is set, the id stays empty and the mapper returns null
                    // for the row. Example: with times 100 and 250 for this user and id, the
                    // result holds one DeviceWarn whose time is 250.
                    for (int i = 0; i < resultColumns.length; i++) {
                        if (!TextUtils.isEmpty(resultColumns[i]) && !TextUtils.isEmpty(id)) {
                            deviceWarn.setTime(Long.parseLong(resultColumns[i]));
                            deviceWarn.setId(id);
                        }

                    }
                    if (TextUtils.isEmpty(deviceWarn.getId())) {
                        return null;
                    }
                    return deviceWarn;
                }
            }, userId, id);
            return rawResults.getResults();
        } catch (SQLException e) {
            AppLog.e("EEE " + e.getSQLState());
            e.printStackTrace();
            return null;
        }
    }

    public List<DeviceWarn> getIsDeviceWarnsByUserId(String userId, String id) {
        try {
            PreparedQuery<DeviceWarn> query = deviceWarnDao.queryBuilder().where().eq("userId", userId).and().eq("id", id)
                    .prepare();
            // Returns every warning of the user carrying this id, in no set order, or null on
            // error.
            return deviceWarnDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


}
