/*
 * Builds the alarm request body, a list of camera id and time pairs sent as JSON. clearWarns
 * empties the list it holds rather than replacing it, so a caller holding that same list sees it
 * empty too. With no list set, clearWarns does nothing.
 */
package com.briretia.weichat.bean.station;

import java.util.List;

/**
 * The GETDEVICEWARN request, sent as JSON: per camera, the time after which its alarms are wanted.
 */
public class HttpDeviceWarn {
    private List<WarnsBean> warns;

    public List<WarnsBean> getWarns() {
        return warns;
    }

    public void setWarns(List<WarnsBean> warns) {
        this.warns = warns;
    }

    /** Empties the held list in place (the caller keeps adding to the same list). */
    public void clearWarns() {
        if (warns != null) {
            warns.clear();
        }
    }

    public static class WarnsBean {
        private String id;
        private long time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
