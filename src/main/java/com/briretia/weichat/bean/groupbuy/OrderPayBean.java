package com.briretia.weichat.bean.groupbuy;

import java.io.Serializable;

/**
 * An order handed to the cashier: its number, amount, type, goods name and store.
 */
public class OrderPayBean implements Serializable {
    private String orderNo;
    private double toPaid;
    private String orderType;
    private String googsName;
    private String storeId;

    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public double getToPaid() { return toPaid; }
    public void setToPaid(double toPaid) { this.toPaid = toPaid; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getGoogsName() { return googsName; }
    public void setGoogsName(String googsName) { this.googsName = googsName; }
    public String getStoreId() { return storeId; }
    public void setStoreId(String storeId) { this.storeId = storeId; }
}
