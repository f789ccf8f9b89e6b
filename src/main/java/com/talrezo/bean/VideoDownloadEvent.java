/*
 * Holds one immutable status int for a posted event; the class comment gives the meanings of 1 and
 * 0.
 */
package com.talrezo.bean;

/**
 * EventBus event: a pushed alarm video was saved (1) or the camera answered an error (0).
 */
public class VideoDownloadEvent {
    private final int status;

    public VideoDownloadEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
