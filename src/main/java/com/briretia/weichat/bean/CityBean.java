/*
 * Holds one city's name for the city list; it is read-only here.
 */
package com.briretia.weichat.bean;

/**
 * A city of the alphabetical city list (CityAdapter).
 */
public class CityBean {
    private String cityName;

    public String getCityName() {
        return cityName;
    }
}
