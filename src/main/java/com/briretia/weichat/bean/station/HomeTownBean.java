/*
 * Carries the city and address of the hometown reply; each field stays null until its setter runs.
 */
package com.briretia.weichat.bean.station;

/**
 * GETHOMETOWNINFO's reply: the signed-in user's hometown.
 */
public class HomeTownBean {
    private String city;
    private String address;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
