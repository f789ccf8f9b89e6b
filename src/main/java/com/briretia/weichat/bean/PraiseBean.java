/*
 * A plain holder whose boolean is read through isPraiseOr, following bean naming for boolean
 * getters. Both values describe the state after the server applied the toggle.
 */
package com.briretia.weichat.bean;

/**
 * The reply to a praise or its withdrawal (PRAISECASE): the new count and whether the user now
 * praises the item.
 */
public class PraiseBean {
    private int praiseNum;
    private boolean praiseOr;

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isPraiseOr() {
        return praiseOr;
    }

    public void setPraiseOr(boolean praiseOr) {
        this.praiseOr = praiseOr;
    }
}
