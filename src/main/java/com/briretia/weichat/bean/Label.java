/*
 * Maps one friend group as both a table row and a server item; the members stay as JSON text, so
 * they must be parsed before use.
 */
package com.briretia.weichat.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A friend group (label) of the signed-in user; userIdList is its members' ids as a JSON array.
 * The server's FRIENDGROUP_LIST sends groupId, groupName and userIdList.
 */
@DatabaseTable
public class Label {
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * Id of the account that owns the group, which keeps groups of different signed-in users apart
     * in one table.
     */
    @DatabaseField
    private String userId;
    @DatabaseField
    private String groupId;
    @DatabaseField
    private String groupName;
    /**
     * Public as well as behind accessors, so it can be written either way.
     */
    @DatabaseField
    public String userIdList;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getUserIdList() { return userIdList; }
    public void setUserIdList(String userIdList) { this.userIdList = userIdList; }
}
