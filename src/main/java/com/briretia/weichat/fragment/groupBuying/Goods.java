/*
 * Holds a goods name and an int stae. Both are given to the constructor and can be changed through
 * setters; nothing is derived or checked.
 */
package com.briretia.weichat.fragment.groupBuying;

public class Goods {
    String name;
    int stae;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStae() {
        return stae;
    }

    public void setStae(int stae) {
        this.stae = stae;
    }

    public Goods(String name, int stae) {
        this.name = name;
        this.stae = stae;
    }
}
