/*
 * Holds the whole home page as one nested tree in which each block of the page is its own static
 * nested class. The service lists use HomeNavigationModel from the adapter package directly. Every
 * field is a mutable property with no checks, so any block the reply leaves out is null, and every
 * caller must test it before reading into it. Only BannerBean, CareTopBean and their nested beans
 * are Serializable, so those can be passed to another screen while the rest of the tree cannot.
 */
package com.briretia.weichat.bean.station;

import com.briretia.weichat.adapter.HomeNavigationModel;

import java.io.Serializable;
import java.util.List;

/**
 * The home page of a service site (GETHOMEDATA): the site, its order statistics, the service grid,
 * the recommends, the video networking blocks, the banner, the live rooms, the care ranking's top
 * and the search box's suggested words.
 */
public class HomeSiteInfoBean {
    /**
     * Null when the reply omits the site; check it before calling getId() or getCode().
     */
    private SiteBean site;
    /**
     * Its counts and value arrive as Strings, so they are shown as sent and need parsing before
     * any arithmetic.
     */
    private StatisticsBean statistics;
    /**
     * myServices and selectionServices share one element type, so the same code can handle both
     * lists.
     */
    private List<HomeNavigationModel> myServices;
    private List<HomeNavigationModel> selectionServices;
    /**
     * RecommendsBean is not declared in this class; the list holds whatever that type maps.
     */
    private List<RecommendsBean> recommends;
    /**
     * Holds two blocks, the recommended online services and the online devices, each with its own
     * isShow flag and title.
     */
    private VNetworkingBean vNetworking;
    /**
     * Banners carry a cover, a type and entries of url and text; the list may be null or empty.
     */
    private List<BannerBean> banner;
    /**
     * The home page's rooms; the same ValueBean and ResourceBean shapes also fill LiveListBean.
     */
    private List<LiveRoomBean> liveRoom;
    /**
     * Wraps the ranking list in one more object, so reading it takes
     * getCareTop().getLovingPovertyReliefs(), and either step can be null.
     */
    private CareTopBean careTop;
    /**
     * A single String, not a list; any splitting into separate words is left to the caller.
     */
    private String keyWords;
    /**
     * A page-level flag, separate from the isShow flags inside the two VNetworkingBean blocks, and
     * false when absent.
     */
    private boolean isShow;

    public SiteBean getSite() { return site; }
    public void setSite(SiteBean site) { this.site = site; }
    public StatisticsBean getStatistics() { return statistics; }
    public void setStatistics(StatisticsBean statistics) { this.statistics = statistics; }
    public List<HomeNavigationModel> getMyServices() { return myServices; }
    public void setMyServices(List<HomeNavigationModel> myServices) { this.myServices = myServices; }
    public List<HomeNavigationModel> getSelectionServices() { return selectionServices; }
    public void setSelectionServices(List<HomeNavigationModel> selectionServices) { this.selectionServices = selectionServices; }
    public List<RecommendsBean> getRecommends() { return recommends; }
    public void setRecommends(List<RecommendsBean> recommends) { this.recommends = recommends; }
    public VNetworkingBean getVNetworking() { return vNetworking; }
    public void setVNetworking(VNetworkingBean vNetworking) { this.vNetworking = vNetworking; }
    public List<BannerBean> getBanner() { return banner; }
    public void setBanner(List<BannerBean> banner) { this.banner = banner; }
    public List<LiveRoomBean> getLiveRoom() { return liveRoom; }
    public void setLiveRoom(List<LiveRoomBean> liveRoom) { this.liveRoom = liveRoom; }
    public CareTopBean getCareTop() { return careTop; }
    public void setCareTop(CareTopBean careTop) { this.careTop = careTop; }
    public String getKeyWords() { return keyWords; }
    public void setKeyWords(String keyWords) { this.keyWords = keyWords; }
    /**
     * The accessors are isShow() and setIsShow(), not getIsShow(), unlike the blocks inside
     * VNetworkingBean.
     */
    public boolean isShow() { return isShow; }
    public void setIsShow(boolean isShow) { this.isShow = isShow; }

    /**
     * Has only id, code and name; it is unrelated by type to HomeSiteBycodeBean.SiteBean, so one
     * cannot be cast or posted as the other.
     */
    public static class SiteBean {
        private String id;
        private String code;
        private String name;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * All three values are display Strings: a count of 12 arrives as "12" and must go through
     * Integer.parseInt before computing with it, and a null value throws there.
     */
    public static class StatisticsBean {
        private String totalCountStr;
        private String finishedCountStr;
        private String valueStr;

        public String getTotalCountStr() { return totalCountStr; }
        public void setTotalCountStr(String totalCountStr) { this.totalCountStr = totalCountStr; }
        public String getFinishedCountStr() { return finishedCountStr; }
        public void setFinishedCountStr(String finishedCountStr) { this.finishedCountStr = finishedCountStr; }
        public String getValueStr() { return valueStr; }
        public void setValueStr(String valueStr) { this.valueStr = valueStr; }
    }

    /**
     * Two independent blocks, each deciding its own visibility through its own isShow flag.
     */
    public static class VNetworkingBean {
        private OnlineRecommendBean onlineRecommend;
        private OnlineUserBean onlineUser;

        public OnlineRecommendBean getOnlineRecommend() { return onlineRecommend; }
        public void setOnlineRecommend(OnlineRecommendBean onlineRecommend) { this.onlineRecommend = onlineRecommend; }
        public OnlineUserBean getOnlineUser() { return onlineUser; }
        public void setOnlineUser(OnlineUserBean onlineUser) { this.onlineUser = onlineUser; }

        /**
         * A titled block of online services with a "more" link; isShow false means the block is
         * hidden even if onlineServer has entries.
         */
        public static class OnlineRecommendBean {
            private boolean isShow;
            private String title;
            private String moreUrl;
            /**
             * Each entry carries a type name, a target url and an image url; null when absent.
             */
            private List<OnlineServerBean> onlineServer;

            /**
             * A boolean getter named getIsShow rather than isShow; OnlineUserBean uses the same
             * form.
             */
            public boolean getIsShow() { return isShow; }
            public void setIsShow(boolean isShow) { this.isShow = isShow; }
            public String getTitle() { return title; }
            public void setTitle(String title) { this.title = title; }
            public String getMoreUrl() { return moreUrl; }
            public void setMoreUrl(String moreUrl) { this.moreUrl = moreUrl; }
            public List<OnlineServerBean> getOnlineServer() { return onlineServer; }
            public void setOnlineServer(List<OnlineServerBean> onlineServer) { this.onlineServer = onlineServer; }

            public static class OnlineServerBean {
                private String typeName;
                private String url;
                private String imageUrl;

                public String getTypeName() { return typeName; }
                public void setTypeName(String typeName) { this.typeName = typeName; }
                public String getUrl() { return url; }
                public void setUrl(String url) { this.url = url; }
                public String getImageUrl() { return imageUrl; }
                public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
            }
        }

        /**
         * A titled block of online devices that has its own isShow flag but no "more" link.
         */
        public static class OnlineUserBean {
            private boolean isShow;
            private String title;
            /**
             * A list of devices, each known only by its deviceSerial; null when absent.
             */
            private List<OnlineseviceBean> onlinesevice;

            public boolean getIsShow() { return isShow; }
            public void setIsShow(boolean isShow) { this.isShow = isShow; }
            public String getTitle() { return title; }
            public void setTitle(String title) { this.title = title; }
            public List<OnlineseviceBean> getOnlinesevice() { return onlinesevice; }
            public void setOnlinesevice(List<OnlineseviceBean> onlinesevice) { this.onlinesevice = onlinesevice; }

            /** A device shown online on the home page (read as a whole, no member is used). */
            public static class OnlineseviceBean {
                private String deviceSerial;

                public String getDeviceSerial() { return deviceSerial; }
                public void setDeviceSerial(String deviceSerial) { this.deviceSerial = deviceSerial; }
            }
        }
    }

    /**
     * Serializable together with its nested BodiesBean, so a whole banner with its entries can be
     * written in one go.
     */
    public static class BannerBean implements Serializable {
        private String coverUrl;
        /**
         * A String; compare it with equals.
         */
        private String type;
        private List<BodiesBean> bodies;

        public String getCoverUrl() { return coverUrl; }
        public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public List<BodiesBean> getBodies() { return bodies; }
        public void setBodies(List<BodiesBean> bodies) { this.bodies = bodies; }

        /**
         * A different class from ThematicContentListBean.BodiesBean: it has only url and text,
         * with no sort or sendStatus.
         */
        public static class BodiesBean implements Serializable {
            private String url;
            private String text;

            public String getUrl() { return url; }
            public void setUrl(String url) { this.url = url; }
            public String getText() { return text; }
            public void setText(String text) { this.text = text; }
        }
    }

    /**
     * One room shown on the home page. LiveListBean imports its ValueBean and ResourceBean, so
     * changing those two classes changes the live list as well.
     */
    public static class LiveRoomBean {
        private int liveId;
        private String liveName;
        private String createUser;
        private String stationName;
        /**
         * An int count that defaults to 0 when absent.
         */
        private int liveVisitors;
        /**
         * A String here, so parse it before comparing follow counts numerically.
         */
        private String liveFollow;
        private String liveGroupCode;
        /**
         * The state is wrapped in a ValueBean; read it with getOnline().getValue() after checking
         * getOnline() for null.
         */
        private ValueBean online;
        private ValueBean liveStationCode;
        /**
         * May be null or empty; check both before taking the first picture.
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
        public String getLiveFollow() { return liveFollow; }
        public void setLiveFollow(String liveFollow) { this.liveFollow = liveFollow; }
        public String getLiveGroupCode() { return liveGroupCode; }
        public void setLiveGroupCode(String liveGroupCode) { this.liveGroupCode = liveGroupCode; }
        public ValueBean getOnline() { return online; }
        public void setOnline(ValueBean online) { this.online = online; }
        public ValueBean getLiveStationCode() { return liveStationCode; }
        public void setLiveStationCode(ValueBean liveStationCode) { this.liveStationCode = liveStationCode; }
        public List<ResourceBean> getResourceList() { return resourceList; }
        public void setResourceList(List<ResourceBean> resourceList) { this.resourceList = resourceList; }

        /**
         * A one-field wrapper used for both the online state and the station code, here and in
         * LiveListBean, so renaming value affects all four uses.
         */
        public static class ValueBean {
            private String value;

            public String getValue() { return value; }
            public void setValue(String value) { this.value = value; }
        }

        /**
         * Holds one picture URL; a room has a list of these.
         */
        public static class ResourceBean {
            private String resourceUrl;

            public String getResourceUrl() { return resourceUrl; }
            public void setResourceUrl(String resourceUrl) { this.resourceUrl = resourceUrl; }
        }
    }

    /**
     * Holds the top entries of the care ranking and is Serializable with its entries, so the
     * ranking can be passed on whole.
     */
    public static class CareTopBean implements Serializable {
        private List<LovingPovertyReliefsBean> lovingPovertyReliefs;

        /**
         * Null when the reply has no ranking; the order of the list is the order received.
         */
        public List<LovingPovertyReliefsBean> getLovingPovertyReliefs() { return lovingPovertyReliefs; }
        public void setLovingPovertyReliefs(List<LovingPovertyReliefsBean> lovingPovertyReliefs) { this.lovingPovertyReliefs = lovingPovertyReliefs; }

        /**
         * One ranked entry: a corporation name plus lovePoints and number, both ints that default
         * to 0 when absent.
         */
        public static class LovingPovertyReliefsBean implements Serializable {
            private String corporation;
            private int lovePoints;
            private int number;

            public String getCorporation() { return corporation; }
            public void setCorporation(String corporation) { this.corporation = corporation; }
            public int getLovePoints() { return lovePoints; }
            public void setLovePoints(int lovePoints) { this.lovePoints = lovePoints; }
            public int getNumber() { return number; }
            public void setNumber(int number) { this.number = number; }
        }
    }
}
