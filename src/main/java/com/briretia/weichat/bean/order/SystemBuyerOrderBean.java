/*
 * Declares the list as ArrayList rather than List, so setList must be given an ArrayList.
 */
package com.briretia.weichat.bean.order;

import java.util.ArrayList;

/**
 * One page of the buyer's system orders.
 */
public class SystemBuyerOrderBean {
    private ArrayList<SystemBuyerOrder> list;

    public ArrayList<SystemBuyerOrder> getList() { return list; }
    public void setList(ArrayList<SystemBuyerOrder> list) { this.list = list; }
}
