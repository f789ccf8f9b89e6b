/*
 * An immutable event value: the constructor fixes the count once, and getCount only reads it back.
 */
package com.briretia.weichat.bean.live;

/**
 * Posted when goods went into the live-room cart; count is the cart's new size.
 */
public class GoodsAddEvent {
    private final int count;

    public GoodsAddEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
