/*
 * Holds one order from the provider's side: the buyer's name and phone, the seller's numeric id,
 * status, price, time, type, province, a detail link and the ordered products. Both ids are ints
 * here, while the buyer-side order keeps its seller id as a String, so code shared between the two
 * must convert.
 */
package com.briretia.weichat.bean.order;

import java.util.List;

/**
 * A system order as its provider sees it (GETSYSTEMORDERS type 2, ORDERSTATISTICS); accountId is
 * the buyer's user id.
 */
public class SystemServerOrder {
    /**
     * An int that defaults to 0, so a missing id cannot be told apart from a real id of 0.
     */
    private int accountId;
    private String buyerName;
    private String buyerPhone;
    private int sellerUserId;
    private String orderId;
    /**
     * A String code; compare it with equals, not ==.
     */
    private String orderStatus;
    /**
     * A double, so sums over many orders gather rounding error; round the total before showing it.
     */
    private double orderPrice;
    private long createTime;
    private String detailUrl;
    /**
     * A String, kept separate from the status field.
     */
    private String type;
    private String province;
    /**
     * Null when the reply has no products; check it before iterating.
     */
    private List<ProductItemsBean> productItems;

    public int getAccountId() { return accountId; }
    public void setAccountId(int accountId) { this.accountId = accountId; }
    public String getBuyerName() { return buyerName; }
    public void setBuyerName(String buyerName) { this.buyerName = buyerName; }
    public String getBuyerPhone() { return buyerPhone; }
    public void setBuyerPhone(String buyerPhone) { this.buyerPhone = buyerPhone; }
    public int getSellerUserId() { return sellerUserId; }
    public void setSellerUserId(int sellerUserId) { this.sellerUserId = sellerUserId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getOrderStatus() { return orderStatus; }
    public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
    public double getOrderPrice() { return orderPrice; }
    public void setOrderPrice(double orderPrice) { this.orderPrice = orderPrice; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public String getDetailUrl() { return detailUrl; }
    public void setDetailUrl(String detailUrl) { this.detailUrl = detailUrl; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public List<ProductItemsBean> getProductItems() { return productItems; }
    public void setProductItems(List<ProductItemsBean> productItems) { this.productItems = productItems; }

    /**
     * Repeats the buyer side's product shape as its own class; a change to one does not reach the
     * other.
     */
    public static class ProductItemsBean {
        private String productName;
        private String productIcon;

        public String getProductName() { return productName; }
        public void setProductName(String productName) { this.productName = productName; }
        public String getProductIcon() { return productIcon; }
        public void setProductIcon(String productIcon) { this.productIcon = productIcon; }
    }
}
