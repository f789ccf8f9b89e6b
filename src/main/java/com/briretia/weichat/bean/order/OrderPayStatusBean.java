/*
 * Holds the status as an int whose default 0 is the same value as paid.
 */
package com.briretia.weichat.bean.order;

/**
 * An order's pay status: 0 paid.
 */
public class OrderPayStatusBean {
    private int orderStatus;

    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }
}
