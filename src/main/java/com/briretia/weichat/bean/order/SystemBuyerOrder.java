/*
 * Holds one order together with the seller's contact details, the service site, a detail page link
 * and the ordered products. orderStatus is a String, while orderPrice is a double and createTime a
 * long. Status values are therefore compared with equals, and the price carries floating-point
 * rounding. productItems lists each product's name and icon and can be null or empty.
 */
package com.briretia.weichat.bean.order;

import java.util.List;

/**
 * A system order as its buyer sees it (GETSYSTEMORDERS type 1).
 */
public class SystemBuyerOrder {
    private String orderId;
    private String orderStatus;
    /**
     * Floating point: 19.9 is stored as the nearest double, so format it to two decimal places for
     * display instead of printing it raw.
     */
    private double orderPrice;
    /**
     * A String here, whereas SystemServerOrder keeps sellerUserId as an int.
     */
    private String sellerUserId;
    private String sellerName;
    private String sellerPhone;
    /**
     * A long, 0 when the reply leaves it out.
     */
    private long createTime;
    private String serviceSiteName;
    private String detailUrl;
    /**
     * Null when absent; check it before taking the first product's icon for a list row.
     */
    private List<ProductItemsBean> productItems;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getOrderStatus() { return orderStatus; }
    public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
    public double getOrderPrice() { return orderPrice; }
    public void setOrderPrice(double orderPrice) { this.orderPrice = orderPrice; }
    public String getSellerUserId() { return sellerUserId; }
    public void setSellerUserId(String sellerUserId) { this.sellerUserId = sellerUserId; }
    public String getSellerName() { return sellerName; }
    public void setSellerName(String sellerName) { this.sellerName = sellerName; }
    public String getSellerPhone() { return sellerPhone; }
    public void setSellerPhone(String sellerPhone) { this.sellerPhone = sellerPhone; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public String getServiceSiteName() { return serviceSiteName; }
    public void setServiceSiteName(String serviceSiteName) { this.serviceSiteName = serviceSiteName; }
    public String getDetailUrl() { return detailUrl; }
    public void setDetailUrl(String detailUrl) { this.detailUrl = detailUrl; }
    public List<ProductItemsBean> getProductItems() { return productItems; }
    public void setProductItems(List<ProductItemsBean> productItems) { this.productItems = productItems; }

    /**
     * Has the same fields as SystemServerOrder.ProductItemsBean but is a distinct type, so lists
     * of the two cannot be assigned to each other.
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
