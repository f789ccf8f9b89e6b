/*
 * An immutable pair of a saved video's path and its time text, both set only by the constructor.
 */
package com.talrezo.db;

/**
 * An alarm video a camera pushed: where it was saved and when it was taken (MM-dd HH:mm:ss).
 */
public class PushVideo {
    private String path;
    private String time;

    public PushVideo(String path, String time) {
        this.path = path;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public String getTime() {
        return time;
    }
}
