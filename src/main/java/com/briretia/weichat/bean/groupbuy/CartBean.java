/*
 * Wraps the cart reply. commodityVo holds the rows as GroupBuyGoods and is null, not empty, until
 * a reply or setter fills it.
 */
package com.briretia.weichat.bean.groupbuy;

import java.util.List;

/**
 * The group-buy cart (GET_CART): its rows.
 */
public class CartBean {
    private List<GroupBuyGoods> commodityVo;

    public List<GroupBuyGoods> getCommodityVo() {
        return commodityVo;
    }

    public void setCommodityVo(List<GroupBuyGoods> commodityVo) {
        this.commodityVo = commodityVo;
    }
}
