/*
 * Holds one page of goods as three levels of nested beans: the page has a list of goods, each good
 * has a list of prices, and each price has its own id, selling price and stock. Every field is a
 * plain mutable property with no checks. A list the reply leaves out stays null, and a missing
 * number or flag stays 0 or false.
 */
package com.briretia.weichat.bean.live;

import java.util.List;

/**
 * One page of a live room's goods, with the number of goods in the viewer's cart (total).
 */
public class LiveGoodsListBean {
    private List<ListBean> list;
    /**
     * False by default, so a reply without this field reads as the last page.
     */
    private boolean hasNextPage;
    /**
     * Independent of list.size(); a page of 10 goods can come with any total.
     */
    private int total;

    public List<ListBean> getList() { return list; }
    public void setList(List<ListBean> list) { this.list = list; }
    public boolean isHasNextPage() { return hasNextPage; }
    public void setHasNextPage(boolean hasNextPage) { this.hasNextPage = hasNextPage; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }

    public static class ListBean {
        private String goodsId;
        private String goodsName;
        private String iconUrl1;
        /**
         * One good can have several prices, each with its own priceId and stockAmount; nothing
         * here picks which one to show.
         */
        private List<PriceBean> price;

        public String getGoodsId() { return goodsId; }
        public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
        public String getGoodsName() { return goodsName; }
        public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
        public String getIconUrl1() { return iconUrl1; }
        public void setIconUrl1(String iconUrl1) { this.iconUrl1 = iconUrl1; }
        public List<PriceBean> getPrice() { return price; }
        public void setPrice(List<PriceBean> price) { this.price = price; }

        public static class PriceBean {
            private int priceId;
            /**
             * Stored as a double, so a value such as 0.1 is kept as the nearest binary fraction
             * and needs rounding before display.
             */
            private double sellingPrice;
            private int stockAmount;

            public int getPriceId() { return priceId; }
            public void setPriceId(int priceId) { this.priceId = priceId; }
            public double getSellingPrice() { return sellingPrice; }
            public void setSellingPrice(double sellingPrice) { this.sellingPrice = sellingPrice; }
            public int getStockAmount() { return stockAmount; }
            public void setStockAmount(int stockAmount) { this.stockAmount = stockAmount; }
        }
    }
}
