/*
 * Carries a single immutable file path as a message object.
 */
package com.briretia.weichat.video;

public class PhotoMessageEvent {

    public final String filePath;

    public PhotoMessageEvent(String filePath) {
        this.filePath = filePath;
    }
}
