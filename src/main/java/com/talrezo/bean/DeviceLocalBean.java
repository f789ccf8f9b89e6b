package com.talrezo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_devicelocal")
public class DeviceLocalBean {
    /**
     * ORMLite generates _id on insert.
     */
    @DatabaseField(generatedId = true)
    private int _id;//主键id，自增长
    @DatabaseField
    private String deviceSerial; //设备序列号
}
