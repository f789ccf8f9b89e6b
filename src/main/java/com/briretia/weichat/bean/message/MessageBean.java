/*
 * A Serializable holder for one notice's id, title, body, send time, image and link, so a whole
 * notice can be handed to another screen. Every field is a mutable property: a missing string
 * stays null, and a missing sendTime stays 0.
 */
package com.briretia.weichat.bean.message;

import java.io.Serializable;

/**
 * One platform notice as the notice lists (NOTICEORDER, GETMYMESSAGELIST, GETNOTICEMESSAGELIST) return it.
 */
public class MessageBean implements Serializable {
    private String messgeId;
    private String title;
    private String content;
    /**
     * A long, 0 when absent; code that formats it as a time should check for 0 first.
     */
    private long sendTime;
    private String imgUrl;
    private String url;

    public String getMessgeId() { return messgeId; }
    public void setMessgeId(String messgeId) { this.messgeId = messgeId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getSendTime() { return sendTime; }
    public void setSendTime(long sendTime) { this.sendTime = sendTime; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
