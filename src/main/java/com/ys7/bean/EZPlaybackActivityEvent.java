package com.ys7.bean;

/**
 * EventBus event of the playback calendar: 1 device records found, 2 cloud records found.
 */
public class EZPlaybackActivityEvent {
    private final int state;

    public EZPlaybackActivityEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
