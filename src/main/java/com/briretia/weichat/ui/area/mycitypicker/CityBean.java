/*
 * Data holder for a city in the picker's tree. fastjson fills it through these setters when
 * CityParseHelper parses area.json, and its list holds the districts that sit under this city.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import java.util.ArrayList;

/**
 * One entry of the area picker: its code and short name, and the entries of the next level.
 */
public class CityBean {
    private String code;
    private String shortName;
    /**
     * Starts empty, so a city that has no districts in the data yields an empty list rather than
     * null, unless setList is given null.
     */
    private ArrayList<DistrictBean> list = new ArrayList<>();

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getShortName() { return shortName; }
    public void setShortName(String shortName) { this.shortName = shortName; }
    public ArrayList<DistrictBean> getList() { return list; }
    public void setList(ArrayList<DistrictBean> list) { this.list = list; }
}
