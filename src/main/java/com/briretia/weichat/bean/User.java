/*
 * Serves both as the JSON model of the user reply and as the ORMLite row of the local copy. Only
 * fields annotated with @DatabaseField reach the table, so a User loaded from the database lacks
 * the unannotated ones. User and its nested label types implement Serializable, so the whole
 * object graph can go through Java serialization.
 */
package com.briretia.weichat.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user, as the backend's user/get returns it and the local database keeps it.
 */
@DatabaseTable
public class User implements Serializable {
    /**
     * id = true makes userId the primary key. Saving through createOrUpdate therefore updates the
     * existing row for that userId instead of adding a second one.
     */
    @DatabaseField(id = true)
    private String userId;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String telephone;
    @DatabaseField
    private String password;
    @DatabaseField
    private String hometownCode;
    @DatabaseField
    private String hometownName;
    private String headUrl;
    /**
     * serviceSiteCode is a stored column, unlike the per-site labels in siteLable, which are not
     * persisted.
     */
    @DatabaseField
    private String serviceSiteCode;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String idcard;
    private List<SiteLableBean> siteLable;
    private List<String> villagerAuthSet;
    @DatabaseField
    private String pickupId;
    /**
     * station_agent is an int kept as it arrives, so a reply that omits it leaves 0.
     */
    @DatabaseField
    private int station_agent;
    @DatabaseField
    private String serviceSitemodified;
    /**
     * The residence pair is separate from the hometown pair, so setting one area leaves the other
     * unchanged.
     */
    @DatabaseField
    private String residenceCode;
    @DatabaseField
    private String residenceName;

    public String getServiceSitemodified() {
        return serviceSitemodified;
    }

    public void setServiceSitemodified(String serviceSitemodified) {
        this.serviceSitemodified = serviceSitemodified;
    }

    public String getResidenceCode() {
        return residenceCode;
    }

    public void setResidenceCode(String residenceCode) {
        this.residenceCode = residenceCode;
    }

    public String getResidenceName() {
        return residenceName;
    }

    public void setResidenceName(String residenceName) {
        this.residenceName = residenceName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getStation_agent() {
        return station_agent;
    }

    public void setStation_agent(int station_agent) {
        this.station_agent = station_agent;
    }

    public String getHometownCode() {
        return hometownCode;
    }

    public void setHometownCode(String hometownCode) {
        this.hometownCode = hometownCode;
    }

    public String getHometownName() {
        return hometownName;
    }

    public void setHometownName(String hometownName) {
        this.hometownName = hometownName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPickupId() {
        return pickupId;
    }

    public void setPickupId(String pickupId) {
        this.pickupId = pickupId;
    }

    public String getServiceSiteCode() {
        return serviceSiteCode;
    }

    public void setServiceSiteCode(String serviceSiteCode) {
        this.serviceSiteCode = serviceSiteCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    /** The labels a site's agent gave this user, one entry per site code. */
    public List<SiteLableBean> getSiteLable() {
        return siteLable;
    }

    public void setSiteLable(List<SiteLableBean> siteLable) {
        this.siteLable = siteLable;
    }

    /** The codes of the sites that authorised this user as a villager. */
    public List<String> getVillagerAuthSet() {
        return villagerAuthSet;
    }

    public void setVillagerAuthSet(List<String> villagerAuthSet) {
        this.villagerAuthSet = villagerAuthSet;
    }

    /**
     * Holds one site's labels: code is the site code the entries in lables belong to. It
     * implements Serializable because User does, and Java serialization needs every object
     * reachable from a User to be serializable.
     */
    public static class SiteLableBean implements Serializable {
        private String code;
        private List<LablesBean> lables;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public List<LablesBean> getLables() {
            return lables;
        }

        public void setLables(List<LablesBean> lables) {
            this.lables = lables;
        }

        /**
         * A single label with its id and display name, serializable for the same reason as its
         * parent.
         */
        public static class LablesBean implements Serializable {
            private String id;
            private String lableName;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getLableName() {
                return lableName;
            }

            public void setLableName(String lableName) {
                this.lableName = lableName;
            }
        }
    }
}
