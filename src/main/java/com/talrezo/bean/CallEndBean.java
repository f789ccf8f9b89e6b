package com.talrezo.bean;

/**
 * The answer to ending a video call (nothing of it is read).
 */
public class CallEndBean {
}
