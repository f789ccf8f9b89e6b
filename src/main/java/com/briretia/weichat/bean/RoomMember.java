/*
 * Maps one room member row for ORMLite: room, user, and role as an int, keyed by a
 * database-generated _id. The table annotation's daoClass makes ORMLite create this class's DAO as
 * a RoomMemberDaoImpl instead of its default DAO.
 */
package com.briretia.weichat.bean;

import com.briretia.weichat.db.dao.RoomMemberDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A member of a group chat room; each room keeps its members in a table of its own.
 */
@DatabaseTable(daoClass = RoomMemberDaoImpl.class)
public class RoomMember {
    /**
     * Filled in by the database on insert; it has no accessor, so it cannot be read back through
     * this class.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String roomId;
    @DatabaseField
    private String userId;
    @DatabaseField
    private int role;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
