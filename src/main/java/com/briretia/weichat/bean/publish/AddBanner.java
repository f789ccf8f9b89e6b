/*
 * Keeps only the stored record's id and title; both stay null when the reply leaves them out.
 */
package com.briretia.weichat.bean.publish;

/**
 * The reply of adding or changing a topic or a topic entry: the stored record.
 */
public class AddBanner {
    private String id;
    private String title;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
