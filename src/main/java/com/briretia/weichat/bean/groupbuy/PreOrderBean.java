/*
 * Summarises a pending group-buy order: two price strings, a commodity type and count, and the
 * list of GroupBuyGoods lines. No method computes or cross-checks these values.
 */
package com.briretia.weichat.bean.groupbuy;

import java.io.Serializable;
import java.util.ArrayList;

public class PreOrderBean implements Serializable {

    /**
     * Prices are held as strings, so this class does no arithmetic or rounding. needPayPrice is
     * never derived from totalPrice here.
     */
    private String totalPrice;
    private String needPayPrice;
    private int commodityType;
    private int commodityNum;
    /**
     * ArrayList is Serializable, so the list and its GroupBuyGoods serialize with the order. The
     * setter stores the caller's list itself, so later changes the caller makes to that list show
     * through the getter.
     */
    private ArrayList<GroupBuyGoods> groupBuyGoodslist;


    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getNeedPayPrice() {
        return needPayPrice;
    }

    public void setNeedPayPrice(String needPayPrice) {
        this.needPayPrice = needPayPrice;
    }

    public int getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(int commodityType) {
        this.commodityType = commodityType;
    }

    public int getCommodityNum() {
        return commodityNum;
    }

    public void setCommodityNum(int commodityNum) {
        this.commodityNum = commodityNum;
    }

    public ArrayList<GroupBuyGoods> getGroupBuyGoodslist() {
        return groupBuyGoodslist;
    }

    public void setGroupBuyGoodslist(ArrayList<GroupBuyGoods> groupBuyGoodslist) {
        this.groupBuyGoodslist = groupBuyGoodslist;
    }


}
