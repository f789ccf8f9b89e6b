/*
 * Nests the room id and its station code two levels deep: liveInfo holds liveId and
 * liveStationCode, and liveStationCode wraps a single string value. Each nested class is
 * Serializable too, which Java serialization needs to write the whole object graph.
 */
package com.briretia.weichat.bean.live;

import java.io.Serializable;

/**
 * A live room with its station, as the live room hands it to the shop dialog.
 */
public class LiveInfoAndGoodsBean implements Serializable {
    private LiveInfoBean liveInfo;

    public LiveInfoBean getLiveInfo() { return liveInfo; }
    public void setLiveInfo(LiveInfoBean liveInfo) { this.liveInfo = liveInfo; }

    public static class LiveInfoBean implements Serializable {
        private int liveId;
        private LiveStationCodeBean liveStationCode;

        public int getLiveId() { return liveId; }
        public void setLiveId(int liveId) { this.liveId = liveId; }
        /**
         * Reading the code takes getLiveStationCode().getValue(), and the first step is null when
         * the station is absent.
         */
        public LiveStationCodeBean getLiveStationCode() { return liveStationCode; }
        public void setLiveStationCode(LiveStationCodeBean liveStationCode) { this.liveStationCode = liveStationCode; }

        public static class LiveStationCodeBean implements Serializable {
            private String value;

            public String getValue() { return value; }
            public void setValue(String value) { this.value = value; }
        }
    }
}
