/*
 * Stores each area choice of a user as an ORMLite row. The row holds the full chain of codes from
 * province down to community, plus the community name. Because every level is kept, one row
 * restores the whole choice. It is also Serializable, so an entry can be written with Java
 * serialization as one object.
 */
package com.briretia.weichat.bean.area;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An area (down to the village) that a user chose, kept as history.
 */
@DatabaseTable
public class SelectAreaHistoryBean implements Serializable {
    /**
     * Generated on insert and readable only through get_id. It is the only value that tells apart
     * two rows saved with the same codes, since nothing here prevents duplicates.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String provinceCode;
    @DatabaseField
    private String cityCode;
    @DatabaseField
    private String areaCode;
    @DatabaseField
    private String streetCode;
    @DatabaseField
    private String communityCode;
    /**
     * Only the lowest level keeps a name. Province, city, area and street are codes alone, so
     * showing their names needs a lookup outside this class.
     */
    @DatabaseField
    private String communityName;

    public int get_id() {
        return _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getStreetCode() {
        return streetCode;
    }

    public void setStreetCode(String streetCode) {
        this.streetCode = streetCode;
    }

    public String getCommunityCode() {
        return communityCode;
    }

    public void setCommunityCode(String communityCode) {
        this.communityCode = communityCode;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }
}
