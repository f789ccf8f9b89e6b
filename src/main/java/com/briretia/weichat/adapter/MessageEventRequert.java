/*
 * Holds a single URL string in a public final field, set once.
 */
package com.briretia.weichat.adapter;

public class MessageEventRequert {
    public final String url;

    public MessageEventRequert(String url) {
        this.url = url;
    }
}
