package com.ys7.bean;

/**
 * EventBus event of the hour playback: 1 the hour's records found.
 */
public class EZPlayRecordingActivityEvent {
    private final int state;

    public EZPlayRecordingActivityEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
