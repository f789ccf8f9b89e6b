/*
 * Stand-in for ShareSDK's platform (cn.sharesdk), which no registry serves. With no WeChat app
 * installed, share() reports WechatClientNotExistException to the listener on the main thread.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;
    private ShareParams lastShare;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public ShareParams getLastShare() {
        return lastShare;
    }

    /**
     * ShareSDK hands the params to the WeChat app; this stub only keeps them for getLastShare and
     * posts the error, so share() returns first and the listener set when the task runs is told.
     */
    public void share(ShareParams params) {
        lastShare = params;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new WechatClientNotExistException());
            }
        });
    }

    /** What ShareSDK reports when the WeChat app is not installed. */
    public static class WechatClientNotExistException extends Throwable {
        WechatClientNotExistException() {
            super("WechatClientNotExistException");
        }
    }

    public static class ShareParams {
        private int shareType;
        private Bitmap imageData;
        private String imageUrl;
        private String title;
        private String text;
        private String url;

        public int getShareType() { return shareType; }
        public void setShareType(int shareType) { this.shareType = shareType; }
        public Bitmap getImageData() { return imageData; }
        public void setImageData(Bitmap imageData) { this.imageData = imageData; }
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
