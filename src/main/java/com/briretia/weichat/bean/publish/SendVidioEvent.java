/*
 * An immutable pair of the state code and the video's file path, both public final fields fixed by
 * the constructor.
 */
package com.briretia.weichat.bean.publish;

/**
 * The state of a video being sent: 2 started, 1 published, 0 failed (SendService); 9 sending,
 * 10 uploaded, 11 failed, 12 error (SendVideoService).
 */
public class SendVidioEvent {
    public final int type;
    public final String filePath;

    public SendVidioEvent(int type, String filePath) {
        this.type = type;
        this.filePath = filePath;
    }
}
