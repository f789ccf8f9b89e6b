/*
 * Holds the last known place as text fields, address parts and coordinates alike, so it turns into
 * JSON without any conversion.
 */
package com.briretia.weichat.bean;

/**
 * The last known location, handed to H5 pages as JSON.
 */
public class LocationBean {
    private String addr;
    private String city;
    private String district;
    private String province;
    private String street;
    /**
     * The property name comes from the getter getLngitude, so the JSON key is spelt lngitude and a
     * rename would change what H5 pages receive.
     */
    private String lngitude;
    private String latitude;

    public String getAddr() { return addr; }
    public void setAddr(String addr) { this.addr = addr; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getLngitude() { return lngitude; }
    public void setLngitude(String lngitude) { this.lngitude = lngitude; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
}
