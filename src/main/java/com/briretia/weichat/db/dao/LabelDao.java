/*
 * Keeps label rows in one ORMLite table, each tagged with the userId that owns it, so several
 * accounts share the table. getAllLabels reads a user's rows in _id order, refreshLabel rewrites
 * them all, and deleteLabel drops one by groupId. Every SQLException is logged and swallowed.
 */
package com.briretia.weichat.db.dao;

import android.util.Log;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.Label;
import com.briretia.weichat.db.SQLiteHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's labels (friend groups), kept in the order last stored.
 */
public class LabelDao {
    private static LabelDao instance;
    /**
     * Made once in the constructor; if creation fails, the error is logged and this stays null.
     */
    public Dao<Label, Integer> labelDao;

    public static LabelDao getInstance() {
        if (instance == null) {
            synchronized (LabelDao.class) {
                if (instance == null) {
                    instance = new LabelDao();
                }
            }
        }
        return instance;
    }

    private LabelDao() {
        try {
            labelDao = DaoManager.createDao(OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                    .getConnectionSource(), Label.class);
        } catch (SQLException e) {
            Log.e("LabelDao", "create", e);
        }
    }

    public List<Label> getAllLabels(String userId) {
        try {
            return labelDao.queryBuilder().orderBy("_id", true).where().eq("userId", userId).query();
        } catch (SQLException e) {
            Log.e("LabelDao", "getAllLabels", e);
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the user's labels with the given ones, in their order.
     */
    public void refreshLabel(String userId, List<Label> labels) {
        try {
            // Deleting first makes the stored set match the given list, so labels missing from it
            // disappear.
            DeleteBuilder<Label, Integer> builder = labelDao.deleteBuilder();
            builder.where().eq("userId", userId);
            builder.delete();
            // The delete and the creates run without a transaction, so if a create throws, the
            // labels before it stay stored and the rest are skipped.
            for (Label label : labels) {
                // A fresh object is stored, so the caller's labels are never modified and each one
                // becomes a new row.
                Label row = new Label();
                row.setUserId(userId);
                row.setGroupId(label.getGroupId());
                row.setGroupName(label.getGroupName());
                // A missing member list is stored as "[]" rather than null.
                row.setUserIdList(label.getUserIdList() == null ? "[]" : label.getUserIdList());
                labelDao.create(row);
            }
        } catch (SQLException e) {
            Log.e("LabelDao", "refreshLabel", e);
        }
    }

    public void deleteLabel(String userId, String groupId) {
        try {
            DeleteBuilder<Label, Integer> builder = labelDao.deleteBuilder();
            // Both conditions are needed so a delete never removes another account's label with
            // the same groupId.
            builder.where().eq("userId", userId).and().eq("groupId", groupId);
            builder.delete();
        } catch (SQLException e) {
            Log.e("LabelDao", "deleteLabel", e);
        }
    }
}
