/*
 * Carries one service site from the site lists, with plain getters and setters and no checks. It
 * is Serializable and is also posted as an event. Every field is a String or a primitive, so the
 * whole object serializes.
 */
package com.briretia.weichat.bean.station;

import java.io.Serializable;

/**
 * A service site as the site lists return it; distance is in kilometres from the point asked about.
 * It is also the EventBus event that points the home page at another site.
 */
public class SiteBycodeBean implements Serializable {
    private String code;
    private String name;
    /**
     * An int count that is 0 until setPeopleNum runs.
     */
    private int peopleNum;
    /**
     * Kilometres as a double, e.g. 1.5 for one and a half kilometres; 0 when unset.
     */
    private double distance;
    private String agenterId;
    private String description;
    private String roomId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getAgenterId() {
        return agenterId;
    }

    public void setAgenterId(String agenterId) {
        this.agenterId = agenterId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
