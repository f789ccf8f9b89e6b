/*
 * Implements Serializable, so a shared page can be written with Java serialization, which needs
 * every field type to be serializable; all three fields are Strings.
 */
package com.briretia.weichat.bean;

import java.io.Serializable;

/**
 * A web page shared into the life circle: title, url and image.
 */
public class SKShareBean implements Serializable {
    private String title;
    private String url;
    private String imageUrl;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
}
