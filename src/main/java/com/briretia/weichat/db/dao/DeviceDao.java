/*
 * Stores Device rows through one lazily created ORMLite Dao and looks them up by the pair of
 * userId and deviceSerial. getInstance builds the single instance. Its constructor borrows the
 * shared SQLiteHelper from OpenHelperManager, and finalize gives that helper back. createDevice
 * queries the pair first and inserts only when nothing matches. Each update method rewrites the
 * named columns on every row matching the pair. Every method prints and swallows SQLException, so
 * a failure shows up as false, an empty list, null or no change rather than as a thrown exception.
 */
package com.briretia.weichat.db.dao;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeviceDao {
    private static DeviceDao instance = null;
    /**
     * Public ORMLite Dao for Device with Integer ids. It stays null if createDao throws in the
     * constructor, because the catch there only logs.
     */
    public Dao<Device, Integer> deviceDao;

    /**
     * Checks for an instance outside the lock to keep later calls cheap. It checks again while
     * holding the class lock, so two threads that both saw null still build only one instance.
     */
    public static DeviceDao getInstance() {
        if (instance == null) {
            synchronized (DeviceDao.class) {
                if (instance == null) {
                    instance = new DeviceDao();
                }
            }
        }
        return instance;
    }

    private DeviceDao() {
        try {
            // OpenHelperManager hands out a reference-counted SQLiteHelper, and the Dao is built
            // on that helper's connection source.
            deviceDao = DaoManager.createDao(
                    OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                            .getConnectionSource(), Device.class);
            Log.e("deviceDao", "createDeviceDaooSucess");
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("DeviceDao", "createDeviceDaooError");
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Releases the helper reference taken in the constructor, which keeps OpenHelperManager's
        // count balanced.
        OpenHelperManager.releaseHelper();
    }

    // 创建内容
    public boolean createDevice(Device device) {
        try {
            // Rejects duplicates: if any row already has this userId and deviceSerial, nothing is
            // inserted and false comes back. A null result from a failed lookup counts as no
            // duplicate, so the insert still runs. Example: saving serial A for user 1 twice
            // returns true, then false.
            List<Device> devices = getDevicesByDeviceSerial(device.getUserId(), device.getDeviceSerial());
            if (devices != null && devices.size() > 0) {
                return false;
            }
            deviceDao.create(device);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 删除内容
    public void deleteDevice(String userId) {
        try {
            // Deletes every device row of the user in one prepared DELETE. If no row matches,
            // nothing is removed and no error is raised.
            DeleteBuilder<Device, Integer> deleteBuilder = deviceDao.deleteBuilder();
            deleteBuilder.where().eq("userId", userId);
            PreparedDelete<Device> prepare = deleteBuilder.prepare();
            deviceDao.delete(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteDeviceBySerial(String userId, String deviceSerial) {
        try {
            DeleteBuilder<Device, Integer> deleteBuilder = deviceDao.deleteBuilder();
            // Both conditions must hold, so only this user's row for the serial goes; the same
            // serial under another userId stays.
            deleteBuilder.where().eq("userId", userId).and().eq("deviceSerial", deviceSerial);
            PreparedDelete<Device> prepare = deleteBuilder.prepare();
            deviceDao.delete(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Device> getAllDevices(String userId) {
        List<Device> result = new ArrayList<>();
        try {
            // Sorting on _id descending puts the most recently inserted rows first. On
            // SQLException the empty list created above is returned.
            PreparedQuery<Device> query = deviceDao.queryBuilder().orderBy("_id", false).where().eq("userId", userId)
                    .prepare();
            result = deviceDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<Device> getDevicesByDeviceSerial(String userId, String deviceSerial) {
        try {
            // Returns null, not an empty list, when the query fails. createDevice relies on a null
            // check for that case.
            PreparedQuery<Device> query = deviceDao.queryBuilder().where().eq("userId", userId).and().eq("deviceSerial", deviceSerial).prepare();
            return deviceDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateDeviceVerifyCode(String userId, String deviceSerial, String verifyCode) {
        // Like every update method below, this builds one UPDATE that sets only the given columns
        // on all rows matching userId and deviceSerial. When no row matches, nothing changes, and
        // the caller gets no row count back.
        UpdateBuilder<Device, Integer> updateBuilder = deviceDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("verifyCode", verifyCode);
            updateBuilder.where().eq("userId", userId).and().eq("deviceSerial", deviceSerial);
            deviceDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateDeviceFocusPoint(String userId, String deviceSerial, String focusPoint) {
        UpdateBuilder<Device, Integer> updateBuilder = deviceDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("focusPoint", focusPoint);
            updateBuilder.where().eq("userId", userId).and().eq("deviceSerial", deviceSerial);
            deviceDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateDeviceInfoTokenTime(String userId, String deviceSerial, long lastTimeSendTokenToDevice) {
        UpdateBuilder<Device, Integer> updateBuilder = deviceDao.updateBuilder();
        try {
            // The timestamp is stored exactly as passed; its unit is whatever the caller supplies.
            updateBuilder.updateColumnValue("lastTimeSendTokenToDevice", lastTimeSendTokenToDevice);
            updateBuilder.where().eq("userId", userId).and().eq("deviceSerial", deviceSerial);
            deviceDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateDeviceInfo(String userId, String deviceSerial, String deviceName, String pwd) {
        UpdateBuilder<Device, Integer> updateBuilder = deviceDao.updateBuilder();
        try {
            // Both columns are set in the same statement, so deviceName and pwd are written
            // together.
            updateBuilder.updateColumnValue("deviceName", deviceName);
            updateBuilder.updateColumnValue("pwd", pwd);
            updateBuilder.where().eq("userId", userId).and().eq("deviceSerial", deviceSerial);
            deviceDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateDeviceSubsriberStatus(String userId, String deviceSerial, boolean ifPush) {
        UpdateBuilder<Device, Integer> updateBuilder = deviceDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("ifPush", ifPush);
            updateBuilder.where().eq("userId", userId).and().eq("deviceSerial", deviceSerial);
            deviceDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateDeviceSubsriberTimeStatus(String userId, String deviceSerial, int noticeTimeMode, String noticeStartTime, String noticeEndTime) {
        UpdateBuilder<Device, Integer> updateBuilder = deviceDao.updateBuilder();
        try {
            // The mode and the start and end times all go into a single UPDATE, so the three
            // values are stored together.
            updateBuilder.updateColumnValue("noticeTimeMode", noticeTimeMode);
            updateBuilder.updateColumnValue("noticeStartTime", noticeStartTime);
            updateBuilder.updateColumnValue("noticeEndTime", noticeEndTime);
            updateBuilder.where().eq("userId", userId).and().eq("deviceSerial", deviceSerial);
            deviceDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
