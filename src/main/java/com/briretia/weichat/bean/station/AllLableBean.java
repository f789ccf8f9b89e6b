/*
 * A plain pair of a label's id and its name, spelled lableName in the field and accessors alike;
 * there is no logic.
 */
package com.briretia.weichat.bean.station;

/**
 * One label of the catalogue that a station agent gives members.
 */
public class AllLableBean {
    /**
     * A String id, null when absent; compare it with equals.
     */
    private String id;
    private String lableName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLableName() {
        return lableName;
    }

    public void setLableName(String lableName) {
        this.lableName = lableName;
    }
}
