package com.ys7.bean;

/**
 * The preset the EZ open API made: its index.
 */
public class AddYSPresetBean {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
