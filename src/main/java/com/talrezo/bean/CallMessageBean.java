/*
 * Plain Serializable holder of a session id string and a list of integer participants, both null
 * until set; the setter keeps the list reference it is given.
 */
package com.talrezo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The content of a call message (an invitation, a join, a refusal, a leave, the end): the call's session and who is in it.
 */
public class CallMessageBean implements Serializable {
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
