/*
 * Maps the order detail reply in groups: the order's own facts, the receiver, the pickup point,
 * and the goods as GroupBuyGoods rows. Every amount and count arrives from the reply; the class
 * derives none of them itself.
 */
package com.briretia.weichat.bean.groupbuy;

import java.util.List;

/**
 * Reply of ORDER_DETAIL: status 1 unpaid, 2 to pick up, 3 done; receiver, pickup point and goods.
 */
public class OrderDetaillBean {
    /**
     * status is an int, so a reply that omits it reads 0, outside the listed values.
     */
    private int status;
    private String receiverName;
    private String receiverPhone;
    private String pickupLocation;
    private String pickupPhone;
    private String pickupName;
    /**
     * Uses GroupBuyGoods, the same row type CartBean holds.
     */
    private List<GroupBuyGoods> commodities;
    private String orderNo;
    /**
     * totalCount is sent as its own int rather than computed from the commodities list here.
     */
    private int totalCount;
    /**
     * orderTime is a long kept as sent; the code gives it no unit.
     */
    private long orderTime;
    /**
     * toPaid and totalValue are separate doubles, both taken from the reply rather than derived
     * here, so they can differ.
     */
    private double toPaid;
    private double totalValue;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getPickupLocation() {
        return pickupLocation;
    }

    public void setPickupLocation(String pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    public String getPickupPhone() {
        return pickupPhone;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    public String getPickupName() {
        return pickupName;
    }

    public void setPickupName(String pickupName) {
        this.pickupName = pickupName;
    }

    public List<GroupBuyGoods> getCommodities() {
        return commodities;
    }

    public void setCommodities(List<GroupBuyGoods> commodities) {
        this.commodities = commodities;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public double getToPaid() {
        return toPaid;
    }

    public void setToPaid(double toPaid) {
        this.toPaid = toPaid;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }
}
