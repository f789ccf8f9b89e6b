/*
 * Holds one group-buy commodity entry: the nested CommodityBean plus stock counts, per-person and
 * total limits, three timestamps and a review flag, each with a get/set pair. No method computes
 * or checks anything, so every value is exactly what a caller last set. Its fields largely mirror
 * GroupBuyGoods.ShelfBean, except that this entry holds the CommodityBean itself plus a leftTime.
 * Serializable lets the whole entry be passed as one object.
 */
package com.briretia.weichat.bean.groupbuy;

import java.io.Serializable;

public class CommodityDetial implements Serializable {

    private int totalNum;
    private String _id;
    private String categoryId;
    /**
     * The field is not transient, so Java serialization of this object succeeds only if the
     * CommodityBean it holds is Serializable too.
     */
    private CommodityBean commodity;
    private int personalLimit;
    private int totalLimit;
    /**
     * The three timestamps are longs with no unit fixed by this class, so compare them only with
     * values written the same way.
     */
    private long pickupTime;
    private long closingTime;
    private long presaleTime;
    private boolean reviewed;
    /**
     * leftTime is stored as given. It is not derived from closingTime or the current time, and it
     * is never recalculated here.
     */
    private long leftTime;

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public long getPresaleTime() {
        return presaleTime;
    }

    public void setPresaleTime(long presaleTime) {
        this.presaleTime = presaleTime;
    }

    public long getClosingTime() {
        return closingTime;
    }

    public void setClosingTime(long closingTime) {
        this.closingTime = closingTime;
    }

    public long getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(long pickupTime) {
        this.pickupTime = pickupTime;
    }

    public int getTotalLimit() {
        return totalLimit;
    }

    public void setTotalLimit(int totalLimit) {
        this.totalLimit = totalLimit;
    }

    public int getPersonalLimit() {
        return personalLimit;
    }

    public void setPersonalLimit(int personalLimit) {
        this.personalLimit = personalLimit;
    }

    public boolean isReviewed() {
        return reviewed;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public CommodityBean getCommodity() {
        return commodity;
    }

    public void setCommodity(CommodityBean commodity) {
        this.commodity = commodity;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

}
