/*
 * Describes one pickup point with its id, name, location text, phone and logo, all as strings. It
 * implements Serializable, so the whole point can be put into an extra and read back as one
 * object.
 */
package com.briretia.weichat.bean.area;

import java.io.Serializable;

/**
 * A group-buy pickup point (GETNEARPICKSTORE, GET_PICKUP_BY_ID); travels in the "pick_store" extra.
 */
public class MyPickPoint implements Serializable {
    /**
     * The leading underscore carries into the accessor names get_id and set_id.
     */
    private String _id;
    private String name;
    private String location;
    private String phone;
    private String logo;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
