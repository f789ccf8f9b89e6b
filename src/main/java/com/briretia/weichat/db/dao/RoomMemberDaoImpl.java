/*
 * ORMLite DAO for RoomMember rows with Integer ids; the constructor passes the connection source
 * and table configuration to BaseDaoImpl, which provides all the query and update methods.
 */
package com.briretia.weichat.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.briretia.weichat.bean.RoomMember;

import java.sql.SQLException;

public class RoomMemberDaoImpl extends BaseDaoImpl<RoomMember, Integer> {

    public RoomMemberDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<RoomMember> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
