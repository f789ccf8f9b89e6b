/*
 * Opens weichat.db through OrmLite and makes every table in TABLES. ChatMessageDao and FriendDao
 * get this helper from OpenHelperManager and build their DAOs on its connection source, so they
 * share one database.
 */
package com.briretia.weichat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.briretia.weichat.bean.DeviceWarn;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.Label;
import com.briretia.weichat.bean.LiveRemindBean;
import com.briretia.weichat.bean.MyZan;
import com.briretia.weichat.bean.SearchHistoryBean;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.area.SelectAreaHistoryBean;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.bean.message.MessageTapyBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.briretia.weichat.bean.message.ChatMessage;

import java.sql.SQLException;

/**
 * The app's local database: one table for each bean that a DAO keeps. Room members get a table
 * of their own per room, made through RoomMemberDaoImpl.
 */
public class SQLiteHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "weichat.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * A bean added here gets its table on a new install; an existing install gets it only through
     * onUpgrade, which runs when DATABASE_VERSION rises.
     */
    private static final Class<?>[] TABLES = {User.class, Device.class, DeviceWarn.class, MessageTapyBean.class,
            SearchHistoryBean.class, SelectAreaHistoryBean.class, LiveRemindBean.class, Friend.class, MyZan.class,
            Label.class,
            ChatMessage.class};

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // A failure is rethrown unchecked, so opening the database fails instead of going on
            // with tables missing.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Re-runs onCreate, whose createTableIfNotExists only adds tables not yet present;
        // existing tables and their rows stay as they are.
        onCreate(db, connectionSource);
    }
}
