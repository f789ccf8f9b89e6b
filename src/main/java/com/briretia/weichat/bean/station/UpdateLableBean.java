/*
 * Carries a label's id and name; the field's spelling lableName carries into getLableName and
 * setLableName, so callers use that spelling.
 */
package com.briretia.weichat.bean.station;

/**
 * A label as UPDATElABLE and VILLAGGERAUTH answer it.
 */
public class UpdateLableBean {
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
