/*
 * Holds a page of rooms whose online state and station code are each wrapped in a single-value
 * ValueBean, and whose pictures are a list of ResourceBean URLs. Both of these types are borrowed
 * from HomeSiteInfoBean.LiveRoomBean, so changing them there changes this list as well. Fields are
 * plain mutable properties; nothing is validated or defaulted beyond Java's null, 0 and false.
 */
package com.briretia.weichat.bean.live;

import com.briretia.weichat.bean.station.HomeSiteInfoBean.LiveRoomBean.ResourceBean;
import com.briretia.weichat.bean.station.HomeSiteInfoBean.LiveRoomBean.ValueBean;

import java.util.List;

/**
 * One page of live rooms (LIVELIST): the rooms and whether a next page exists. A room's state,
 * station and pictures have the shapes of the home page's live rooms.
 */
public class LiveListBean {

    private List<ListBean> list;
    /**
     * False when the field is missing, which makes the page read as the last one and stops further
     * loading.
     */
    private boolean hasNextPage;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * Has the same fields as HomeSiteInfoBean.LiveRoomBean, except that liveFollow is an int here
     * and a String there. Code that copies a room from one to the other must convert that field.
     */
    public static class ListBean {
        private int liveId;
        private String liveName;
        private String createUser;
        private String stationName;
        /**
         * An int count that defaults to 0, so a missing value looks the same as a room with no
         * visitors.
         */
        private int liveVisitors;
        private int liveFollow;
        private String liveGroupCode;
        /**
         * Reading the state takes getOnline().getValue(); either step is null when the reply
         * leaves the value out.
         */
        private ValueBean online;
        private ValueBean liveStationCode;
        /**
         * May be null or empty; code that shows the first picture must check both before calling
         * get(0).
         */
        private List<ResourceBean> resourceList;

        public int getLiveId() { return liveId; }
        public void setLiveId(int liveId) { this.liveId = liveId; }
        public String getLiveName() { return liveName; }
        public void setLiveName(String liveName) { this.liveName = liveName; }
        public String getCreateUser() { return createUser; }
        public void setCreateUser(String createUser) { this.createUser = createUser; }
        public String getStationName() { return stationName; }
        public void setStationName(String stationName) { this.stationName = stationName; }
        public int getLiveVisitors() { return liveVisitors; }
        public void setLiveVisitors(int liveVisitors) { this.liveVisitors = liveVisitors; }
        public int getLiveFollow() { return liveFollow; }
        public void setLiveFollow(int liveFollow) { this.liveFollow = liveFollow; }
        public String getLiveGroupCode() { return liveGroupCode; }
        public void setLiveGroupCode(String liveGroupCode) { this.liveGroupCode = liveGroupCode; }
        public ValueBean getOnline() { return online; }
        public void setOnline(ValueBean online) { this.online = online; }
        public ValueBean getLiveStationCode() { return liveStationCode; }
        public void setLiveStationCode(ValueBean liveStationCode) { this.liveStationCode = liveStationCode; }
        public List<ResourceBean> getResourceList() { return resourceList; }
        public void setResourceList(List<ResourceBean> resourceList) { this.resourceList = resourceList; }
    }
}
