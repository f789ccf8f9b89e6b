/*
 * Wraps a single url so it serializes as a JSON object rather than a bare string.
 */
package com.briretia.weichat.bean;

/**
 * The url of a public-service page, shared as JSON.
 */
public class SKShareDuoWanHeYiUrlBean {
    private String url;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
