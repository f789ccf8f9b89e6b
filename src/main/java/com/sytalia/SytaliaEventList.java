/*
 * EventBus payload with one string, fixed at construction and read through getMsg.
 */
package com.sytalia;

/**
 * EventBus event about the camera list ("sort" when its order changed).
 */
public class SytaliaEventList {
    private final String msg;

    public SytaliaEventList(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
