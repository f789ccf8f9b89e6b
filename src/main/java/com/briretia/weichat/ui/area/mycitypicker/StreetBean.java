/*
 * Data holder for a street, the lowest tree level that CityParseHelper fills; fastjson sets its
 * code and short name.
 */
package com.briretia.weichat.ui.area.mycitypicker;

/**
 * One entry of the area picker: its code and short name.
 */
public class StreetBean {
    private String code;
    private String shortName;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getShortName() { return shortName; }
    public void setShortName(String shortName) { this.shortName = shortName; }
}
