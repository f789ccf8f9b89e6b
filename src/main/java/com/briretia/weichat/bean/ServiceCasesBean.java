/*
 * Holds a case whose id has no setter, so only something writing the field directly fills it.
 * praiseNum and praiseOr are changed through their setters.
 */
package com.briretia.weichat.bean;

/**
 * A service case on the home list: its id and its praise count and state (PRAISECASE).
 */
public class ServiceCasesBean {
    private String id;
    private int praiseNum;
    private boolean praiseOr;

    public String getId() {
        return id;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setPraiseOr(boolean praiseOr) {
        this.praiseOr = praiseOr;
    }
}
