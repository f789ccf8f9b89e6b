package com.talrezo.bean;

/**
 * A refused invitation's answer (nothing of it is read).
 */
public class CallRefuseBean {
}
