/*
 * Carries the phone number of the reply; it is null until setPhone runs.
 */
package com.briretia.weichat.bean.station;

/**
 * GETUSERPHONE's reply.
 */
public class PhoneBean {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
