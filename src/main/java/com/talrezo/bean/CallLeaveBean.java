package com.talrezo.bean;

/**
 * The answer to leaving a video call (nothing of it is read).
 */
public class CallLeaveBean {
}
