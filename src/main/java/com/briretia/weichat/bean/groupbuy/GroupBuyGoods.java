/*
 * Represents one goods line in a group buy: a quantity, the CommodityBean, a leftTime, an int
 * state and a nested ShelfBean that carries the listing's limits, timestamps and review flag.
 * ShelfBean is a static nested class, so it can be built on its own and attached later through
 * setShelf. Both types implement Serializable, so a GroupBuyGoods serializes together with its
 * shelf. PreOrderBean holds a list of these objects as the lines of an order.
 */
package com.briretia.weichat.bean.groupbuy;

import java.io.Serializable;

public class GroupBuyGoods implements Serializable {


    /**
     * num is kept apart from ShelfBean.totalNum. Nothing here ties the two together or checks num
     * against personalLimit or totalLimit.
     */
    private int num;
    private CommodityBean commodity;
    private long leftTime;
    /**
     * The shelf is null until setShelf runs, and getShelf returns it as is, so callers reading
     * shelf fields must handle null.
     */
    private GroupBuyGoods.ShelfBean shelf;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Every new instance starts with state 0. The field is package-private, so classes in this
     * package can change it without the setter. Its other values are not defined in this class.
     */
    int state = 0;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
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

    public ShelfBean getShelf() {
        return shelf;
    }

    public void setShelf(ShelfBean shelf) {
        this.shelf = shelf;
    }

    /**
     * Because it is static, it holds no reference to an outer GroupBuyGoods. The commodity is
     * referenced only by commodityId here, not as a full CommodityBean.
     */
    public static class ShelfBean implements Serializable {

        private String commodityId;
        private String categoryId;
        /**
         * This key is named id, while CommodityDetial and GroupBuyGoodsType use _id, so code
         * mapping between these types must rename it.
         */
        private String id;
        private int totalNum;
        private int personalLimit;
        private int totalLimit;
        private long pickupTime;
        private long closingTime;
        private long presaleTime;
        /**
         * A new shelf starts with reviewed set to false, the Java default, until setReviewed is
         * called.
         */
        private boolean reviewed;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public long getClosingTime() {
            return closingTime;
        }

        public void setClosingTime(long closingTime) {
            this.closingTime = closingTime;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getPersonalLimit() {
            return personalLimit;
        }

        public void setPersonalLimit(int personalLimit) {
            this.personalLimit = personalLimit;
        }

        public long getPickupTime() {
            return pickupTime;
        }

        public void setPickupTime(long pickupTime) {
            this.pickupTime = pickupTime;
        }

        public long getPresaleTime() {
            return presaleTime;
        }

        public void setPresaleTime(long presaleTime) {
            this.presaleTime = presaleTime;
        }

        public boolean isReviewed() {
            return reviewed;
        }

        public void setReviewed(boolean reviewed) {
            this.reviewed = reviewed;
        }

        public int getTotalLimit() {
            return totalLimit;
        }

        public void setTotalLimit(int totalLimit) {
            this.totalLimit = totalLimit;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }
    }
}
