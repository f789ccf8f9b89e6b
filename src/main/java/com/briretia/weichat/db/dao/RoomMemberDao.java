/*
 * Reads room members from a separate table for each room, named from the room's ID. getDao builds
 * a RoomMember table config under that name, creates the table if it is absent, and wraps it in a
 * RoomMemberDaoImpl that the queries run through.
 */
package com.briretia.weichat.db.dao;

import android.util.Log;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.RoomMember;
import com.briretia.weichat.db.SQLiteHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The members of each group room, one table per room (RoomMemberDaoImpl).
 */
public class RoomMemberDao {
    private static RoomMemberDao instance;

    public static RoomMemberDao getInstance() {
        if (instance == null) {
            synchronized (RoomMemberDao.class) {
                if (instance == null) {
                    instance = new RoomMemberDao();
                }
            }
        }
        return instance;
    }

    private RoomMemberDaoImpl getDao(String roomId) throws SQLException {
        ConnectionSource source = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class).getConnectionSource();
        DatabaseTableConfig<RoomMember> config = DatabaseTableConfig.fromClass(source, RoomMember.class);
        // Every character other than a letter, digit or underscore becomes an underscore, so
        // roomId "a-b.c" gives the table "room_member_a_b_c".
        config.setTableName("room_member_" + roomId.replaceAll("[^A-Za-z0-9_]", "_"));
        DaoManager.clearCache();
        // A room not seen before gets an empty table here, so the query below finds nothing
        // instead of failing.
        TableUtils.createTableIfNotExists(source, config);
        return new RoomMemberDaoImpl(source, config);
    }

    public RoomMember getSingleRoomMember(String roomId, String userId) {
        // A null roomId would fail in replaceAll inside getDao, so it is answered with null first.
        if (roomId == null) {
            return null;
        }
        try {
            // queryForFirst yields null when the user has no row; errors are logged and also yield
            // null.
            return getDao(roomId).queryBuilder().where().eq("userId", userId).queryForFirst();
        } catch (SQLException e) {
            Log.e("RoomMemberDao", "get", e);
            return null;
        }
    }
}
