/*
 * Pairs a page of orders with statistics typed as Object. Whatever shape that data arrives in,
 * callers must check and cast it before use.
 */
package com.briretia.weichat.bean.order;

import java.util.ArrayList;

/**
 * One page of the provider's system orders, with the backend's statistics of them.
 */
public class SystemServerOrderBean {
    /**
     * An ArrayList, not a List, so setList must be given an ArrayList.
     */
    private ArrayList<SystemServerOrder> list;
    private Object statistics;

    public ArrayList<SystemServerOrder> getList() { return list; }
    public void setList(ArrayList<SystemServerOrder> list) { this.list = list; }
    public Object getStatistics() { return statistics; }
    public void setStatistics(Object statistics) { this.statistics = statistics; }
}
