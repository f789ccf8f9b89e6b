/*
 * Mutable Serializable holder of a session id and a list of participant integers, so it can travel
 * as an intent extra; both fields are null until set.
 */
package com.talrezo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A video call just answered: its session and who is in it now.
 */
public class CallConfirmBean implements Serializable {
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
