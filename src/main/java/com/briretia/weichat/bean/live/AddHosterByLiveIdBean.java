/*
 * Carries one liveStationCode string, stored and returned unchanged by its accessors.
 */
package com.briretia.weichat.bean.live;

public class AddHosterByLiveIdBean {

    private String liveStationCode;

    public String getLiveStationCode() {
        return liveStationCode;
    }

    public void setLiveStationCode(String liveStationCode) {
        this.liveStationCode = liveStationCode;
    }
}
