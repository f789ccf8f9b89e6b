/*
 * Carries an order card's fields as snake_case Strings, and the getters and setters keep the same
 * underscored names, so each property matches its field one to one. Every value is a String,
 * counts, price, status and time included. Callers therefore parse numbers themselves, and a
 * missing field stays null rather than 0.
 */
package com.briretia.weichat.bean.order;

/**
 * The order card sent in a chat (message type 92).
 */
public class OrderShareMessage {
    private String buyer_id;
    private String seller_id;
    private String order_num;
    private String goods_name;
    /**
     * Text, not a number; Integer.parseInt("2") gives 2, but a null or empty value throws
     * NumberFormatException.
     */
    private String goods_num;
    /**
     * Kept as text, so any formatting it arrives with, such as two decimals, is shown unchanged.
     */
    private String totalprice;
    /**
     * A String status; compare it with equals.
     */
    private String order_status;
    /**
     * A String, not a long, so sorting by it compares characters, not times.
     */
    private String order_time;
    private String image_url;
    private String url;
    private String module;

    public String getBuyer_id() { return buyer_id; }
    public void setBuyer_id(String buyer_id) { this.buyer_id = buyer_id; }
    public String getSeller_id() { return seller_id; }
    public void setSeller_id(String seller_id) { this.seller_id = seller_id; }
    public String getOrder_num() { return order_num; }
    public void setOrder_num(String order_num) { this.order_num = order_num; }
    public String getGoods_name() { return goods_name; }
    public void setGoods_name(String goods_name) { this.goods_name = goods_name; }
    public String getGoods_num() { return goods_num; }
    public void setGoods_num(String goods_num) { this.goods_num = goods_num; }
    public String getTotalprice() { return totalprice; }
    public void setTotalprice(String totalprice) { this.totalprice = totalprice; }
    public String getOrder_status() { return order_status; }
    public void setOrder_status(String order_status) { this.order_status = order_status; }
    public String getOrder_time() { return order_time; }
    public void setOrder_time(String order_time) { this.order_time = order_time; }
    public String getImage_url() { return image_url; }
    public void setImage_url(String image_url) { this.image_url = image_url; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getModule() { return module; }
    public void setModule(String module) { this.module = module; }
}
