/*
 * Result holder for the areas around a position, with one field per level and each field typed by
 * its own nested class. The nested ProvinceBean, CityBean, TownBean and StreetBean add nothing to
 * Area. Inside this file they shadow the package's picker beans of the same names, so a level here
 * has no child list.
 */
package com.briretia.weichat.ui.area.mycitypicker;

/**
 * The areas a position lies in (LOCATIONAREA): province, city, district (town) and street, each
 * with its code and short name; a level the server can't tell stays null.
 */
public class LocationAreaBean {
    private ProvinceBean province;
    private CityBean city;
    private TownBean town;
    private StreetBean street;

    public ProvinceBean getProvince() { return province; }
    public void setProvince(ProvinceBean province) { this.province = province; }
    public CityBean getCity() { return city; }
    public void setCity(CityBean city) { this.city = city; }
    public TownBean getTown() { return town; }
    public void setTown(TownBean town) { this.town = town; }
    public StreetBean getStreet() { return street; }
    public void setStreet(StreetBean street) { this.street = street; }

    /**
     * Code and short name shared by every level; unlike the tree beans it holds no list of the
     * next level.
     */
    public static class Area {
        private String code;
        private String shortName;

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getShortName() { return shortName; }
        public void setShortName(String shortName) { this.shortName = shortName; }
    }

    /**
     * Outside this class, these types must be named as LocationAreaBean.ProvinceBean and so on, or
     * the package's tree bean of the same name is used instead.
     */
    public static class ProvinceBean extends Area {
    }

    public static class CityBean extends Area {
    }

    public static class TownBean extends Area {
    }

    public static class StreetBean extends Area {
    }
}
