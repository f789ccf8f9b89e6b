/*
 * Holds one commodity's display data: a main picture, name and spec, two prices, provider, brand
 * and origin, detail pictures and noticeNum. It is Serializable, so it can be passed whole by Java
 * serialization. That works only while the list behind detailPic is itself a serializable list
 * type.
 */
package com.briretia.weichat.bean.groupbuy;

import java.io.Serializable;
import java.util.List;

/**
 * A group-buy commodity as the backend sends it inside GroupBuyGoods; travels in the "preOrder" extra.
 */
public class CommodityBean implements Serializable {
    private String pic;
    private String name;
    private String spec;
    /**
     * sellPrice and initPrice are doubles. A difference such as 12.0 minus 9.9 therefore comes out
     * as 2.0999999999999996 unless it is rounded for display.
     */
    private double sellPrice;
    private double initPrice;
    private String provider;
    private String brand;
    private String origin;
    /**
     * detailPic is the ordered list of extra pictures, separate from pic, the single main picture.
     */
    private List<String> detailPic;
    /**
     * noticeNum is an int and reads 0 when the reply omits it.
     */
    private int noticeNum;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public double getInitPrice() {
        return initPrice;
    }

    public void setInitPrice(double initPrice) {
        this.initPrice = initPrice;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public List<String> getDetailPic() {
        return detailPic;
    }

    public void setDetailPic(List<String> detailPic) {
        this.detailPic = detailPic;
    }

    public int getNoticeNum() {
        return noticeNum;
    }

    public void setNoticeNum(int noticeNum) {
        this.noticeNum = noticeNum;
    }
}
