/*
 * Leaf data holder of the picker, with no list beneath it. Besides the code and short name it
 * keeps a full name; CommunityAdapter reads only the short name.
 */
package com.briretia.weichat.ui.area.mycitypicker;

/**
 * One entry of the area picker: its code and short name.
 */
public class CommunityBean {
    private String code;
    private String shortName;
    /**
     * Never read by the adapters; it stays null unless the data sets it.
     */
    private String allName;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getShortName() { return shortName; }
    public void setShortName(String shortName) { this.shortName = shortName; }
    public String getAllName() { return allName; }
    public void setAllName(String allName) { this.allName = allName; }
}
