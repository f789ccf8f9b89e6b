/*
 * Wraps the notices in a list named message; it stays null when the reply carries none.
 */
package com.briretia.weichat.bean.message;

import java.util.List;

/**
 * A page of platform notices.
 */
public class NoticeOrderBean {
    private List<MessageBean> message;

    public List<MessageBean> getMessage() { return message; }
    public void setMessage(List<MessageBean> message) { this.message = message; }
}
