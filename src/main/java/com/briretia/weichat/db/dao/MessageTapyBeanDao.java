/*
 * Records MessageTapyBean rows that link a message packetId to a tapy value and to the logged-in
 * owner, using a lazily created singleton over ORMLite. createNewFriend copies fields from a
 * ChatMessage into a new row, and deleteFriend removes rows by packetId. The other methods count,
 * list or clear rows per owner, optionally narrowed by tapy. Failures are printed, leaving counts
 * at 0 and lists empty.
 */
package com.briretia.weichat.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.bean.message.MessageTapyBean;
import com.briretia.weichat.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageTapyBeanDao {

    /**
     * Kept from the constructor only; the methods below work through messageTapyBeanDao.
     */
    private SQLiteHelper mHelper;
    public Dao<MessageTapyBean, Integer> messageTapyBeanDao;

    private MessageTapyBeanDao() {
        try {
            mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            // If getHelper or createDao fails, the catch leaves messageTapyBeanDao null.
            messageTapyBeanDao = DaoManager.createDao(mHelper.getConnectionSource(), MessageTapyBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private static MessageTapyBeanDao instance = null;

    /**
     * Checks twice, once before and once inside the class lock, so concurrent first calls create
     * only one instance.
     */
    public static final MessageTapyBeanDao getInstance() {
        if (instance == null) {
            synchronized (MessageTapyBeanDao.class) {
                if (instance == null) {
                    instance = new MessageTapyBeanDao();
                }
            }
        }
        return instance;
    }

    /**
     * 关闭数据库连接
     *
     * @throws Throwable
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Gives back the helper reference that the constructor took from OpenHelperManager.
        OpenHelperManager.releaseHelper();
    }


    public void createNewFriend(ChatMessage message, String toName, String mLoginUserId) {
        // Inserts with no duplicate check, so two calls with the same message store two rows. The
        // new row takes the message's packetId, toName as its tapy and the login user as its
        // ownerId.
        MessageTapyBean bean = new MessageTapyBean();
        bean.setPacketId(message.getPacketId());
        bean.setTapy(toName);
        bean.setOwnerId(mLoginUserId);
        try {
            messageTapyBeanDao.create(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteFriend(String packetId) {
        try {
            DeleteBuilder<MessageTapyBean, Integer> deleteBuilder = messageTapyBeanDao.deleteBuilder();
            // Matches on packetId alone, so rows with that packetId are deleted for every owner.
            deleteBuilder.where().eq("packetId", packetId);
            PreparedDelete<MessageTapyBean> prepare = deleteBuilder.prepare();
            messageTapyBeanDao.delete(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数量
     */
    public long getMessageTapyBeanCount(String mLoginUserId) {
        long count = 0;
        try {
            // Counts with SQL COUNT instead of loading the rows. The result is 0 both when nothing
            // matches and when the query fails.
            count = messageTapyBeanDao.queryBuilder().where().eq("ownerId", mLoginUserId).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    // 删除所有的
    public void deleteallCount(String mLoginUserId) {
        try {
            DeleteBuilder<MessageTapyBean, Integer> deleteBuilder = messageTapyBeanDao.deleteBuilder();
            // Clears every row owned by the login user, whatever its tapy.
            deleteBuilder.where().eq("ownerId", mLoginUserId);
            PreparedDelete<MessageTapyBean> prepare = deleteBuilder.prepare();
            messageTapyBeanDao.delete(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数量
     */
    public long getMessageTapyBeanCount(String mLoginUserId, String toUserId) {
        long count = 0;
        try {
            // Narrows the count to one tapy value. That column holds the toName passed to
            // createNewFriend, so toUserId must be in the same form.
            count = messageTapyBeanDao.queryBuilder().where().eq("ownerId", mLoginUserId).and().eq("tapy", toUserId).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public List<MessageTapyBean> getDevice(String mLoginUserId) {
        List<MessageTapyBean> result = new ArrayList<>();
        try {
            // Returns all rows of the owner in the database's order, or the empty list above on
            // error.
            PreparedQuery<MessageTapyBean> query = messageTapyBeanDao.queryBuilder().where().eq("ownerId", mLoginUserId).prepare();
            result = messageTapyBeanDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<MessageTapyBean> getDevice(String mLoginUserId, String toUserId) {
        List<MessageTapyBean> result = new ArrayList<>();
        try {
            // Same as the one-argument getDevice, but also filters on tapy equal to toUserId.
            PreparedQuery<MessageTapyBean> query = messageTapyBeanDao.queryBuilder().where().eq("ownerId", mLoginUserId).and().eq("tapy", toUserId).prepare();
            result = messageTapyBeanDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
