/*
 * Holds the single flag of the authorisation reply; it reads false until setResult is called.
 */
package com.briretia.weichat.bean.station;

/**
 * ISAUTH's reply: whether the user is an authorised villager of the site.
 */
public class IsAuthBean {
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
