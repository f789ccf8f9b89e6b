/*
 * Serializable holder pairing an agentId with two caller ids, callerAId and callerBId, plus a
 * String id, each read and set through plain getters and setters; the ints default to 0 and id to
 * null.
 */
package com.talrezo.bean;

import java.io.Serializable;

public class CallBindUserBean implements Serializable {
    private int agentId;//A进程id
    private int callerAId;//客户A端id
    private int callerBId;//客户B端id
    private String id;

    public int getAgentId() {
        return agentId;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public int getCallerAId() {
        return callerAId;
    }

    public void setCallerAId(int callerAId) {
        this.callerAId = callerAId;
    }

    public int getCallerBId() {
        return callerBId;
    }

    public void setCallerBId(int callerBId) {
        this.callerBId = callerBId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
