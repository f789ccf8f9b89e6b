/*
 * A mutable holder for one count, filled through setCount and read back through getCount.
 */
package com.briretia.weichat.bean.live;

/**
 * LIVEGOODSADD's reply: the number of goods now in the cart.
 */
public class LiveGoodsAddBean {
    private int count;

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
