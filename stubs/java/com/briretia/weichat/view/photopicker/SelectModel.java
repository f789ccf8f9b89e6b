/*
 * Stand-in for the photo picker library (view.photopicker, outside code not in this tree): how
 * many pictures may be chosen.
 */
package com.briretia.weichat.view.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
