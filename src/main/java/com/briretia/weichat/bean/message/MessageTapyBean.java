/*
 * ORMLite-mapped row that ties an ownerId and a packetId to a tapy string. The table annotation
 * gives no name, so ORMLite derives the table name from the class name. No id field is declared,
 * so DAO calls that work by id cannot be used on this table.
 */
package com.briretia.weichat.bean.message;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class MessageTapyBean {
    @DatabaseField
    private String ownerId;

    @DatabaseField
    private String packetId;

    @DatabaseField
    private String tapy;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getTapy() {
        return tapy;
    }

    public void setTapy(String tapy) {
        this.tapy = tapy;
    }
}
