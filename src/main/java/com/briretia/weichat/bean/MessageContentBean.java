/*
 * Holds a card message for a JSON binder. The type is an int code. shareOrder is a second JSON
 * document stored as a string inside the first, so the order needs a separate parse after this
 * bean is read.
 */
package com.briretia.weichat.bean;

/**
 * The JSON content of a card message: its type, the shared order as JSON and the text shown.
 */
public class MessageContentBean {
    private int type;
    private String shareOrder;
    private String content;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getShareOrder() { return shareOrder; }
    public void setShareOrder(String shareOrder) { this.shareOrder = shareOrder; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
