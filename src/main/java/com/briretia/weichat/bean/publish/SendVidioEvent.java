package com.briretia.weichat.bean.publish;

/**
 * Progress of a video upload for an H5 page: type 9 queued, 10 done (filePath holds the list), else failed.
 */
public class SendVidioEvent {
    public final int type;
    public final String filePath;

    public SendVidioEvent(int type, String filePath) {
        this.type = type;
        this.filePath = filePath;
    }
}
