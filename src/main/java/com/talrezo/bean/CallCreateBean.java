/*
 * Serializable holder of a session id and participant integers. Both fields are null until set,
 * and the setter keeps the very list reference it is given.
 */
package com.talrezo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A video call just made: its session and who is in it (the maker).
 */
public class CallCreateBean implements Serializable {
    private String sessionId;
    private List<Integer> participants;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<Integer> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Integer> participants) {
        this.participants = participants;
    }
}
