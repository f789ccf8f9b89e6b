package com.briretia.weichat.view.photopicker;

/**
 * Whether the photo picker takes one photo or several.
 */
public enum SelectModel {
    SINGLE, MULTI
}
