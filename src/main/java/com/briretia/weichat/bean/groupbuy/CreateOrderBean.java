/*
 * Holds the two values the create reply returns: orderNo as a string and toPaid as a double. Until
 * filled, they are null and 0.0.
 */
package com.briretia.weichat.bean.groupbuy;

/**
 * Reply of ORDER_CREATE: the new order's number and amount to pay.
 */
public class CreateOrderBean {
    private String orderNo;
    private double toPaid;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public double getToPaid() {
        return toPaid;
    }

    public void setToPaid(double toPaid) {
        this.toPaid = toPaid;
    }
}
