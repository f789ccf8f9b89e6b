package com.briretia.weichat.video;

/**
 * Posted by the video camera with the path of the video it recorded.
 */
public class VidioMessageEvent {
    public final String filePath;

    public VidioMessageEvent(String filePath) {
        this.filePath = filePath;
    }
}
