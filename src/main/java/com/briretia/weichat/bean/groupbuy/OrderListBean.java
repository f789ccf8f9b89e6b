/*
 * Maps one order row of the order list: its identifiers, status, time, item count, amount due and
 * pickup number, with the goods nested one level deeper. Each CommoditiesBean wraps a
 * CommodityBean, so the first picture is reached as
 * getCommodities().get(0).getCommodity().getPic().
 */
package com.briretia.weichat.bean.groupbuy;

import java.util.List;

/**
 * One row of GETORDERSBYSTATUS: status 1 unpaid, 2 to pick up, 3 done, 4 closed; the goods' pictures
 * come from commodities.
 */
public class OrderListBean {
    private String id;
    private String orderNo;
    /**
     * status is an int, so a reply that omits it reads 0, which is none of the listed states.
     */
    private int status;
    private long orderTime;
    private int totalCount;
    private double toPaid;
    /**
     * pickupNo is a string, so a value such as "007" keeps its leading zeros instead of becoming
     * 7.
     */
    private String pickupNo;
    private List<CommoditiesBean> commodities;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public double getToPaid() {
        return toPaid;
    }

    public void setToPaid(double toPaid) {
        this.toPaid = toPaid;
    }

    public String getPickupNo() {
        return pickupNo;
    }

    public void setPickupNo(String pickupNo) {
        this.pickupNo = pickupNo;
    }

    public List<CommoditiesBean> getCommodities() {
        return commodities;
    }

    public void setCommodities(List<CommoditiesBean> commodities) {
        this.commodities = commodities;
    }

    /**
     * A static nested wrapper with a single commodity field, matching a reply that nests each
     * commodity inside an object of its own.
     */
    public static class CommoditiesBean {
        private CommodityBean commodity;

        public CommodityBean getCommodity() {
            return commodity;
        }

        public void setCommodity(CommodityBean commodity) {
            this.commodity = commodity;
        }
    }
}
