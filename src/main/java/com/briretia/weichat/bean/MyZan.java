/*
 * Persists unseen praises as ORMLite rows in the fixed table tb_myzan, one row per praise with its
 * sender and time. Rows are scoped by loginUserId, so several accounts can share the table.
 */
package com.briretia.weichat.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A praise (赞) the signed-in user (loginUserId) received and has not looked at yet.
 */
@DatabaseTable(tableName = "tb_myzan")
public class MyZan {
    /**
     * The database assigns this id on insert, and it has no accessor, so code outside tells rows
     * apart by the other columns.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String loginUserId;
    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private long sendTime;

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
