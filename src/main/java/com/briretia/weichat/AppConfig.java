/*
 * Builds every backend address once, by appending a fixed path to the base address it is given,
 * and keeps the results in public fields that callers read directly. The constructor also reads
 * the call stream host from the settings, so it must run after MyApplication.onCreate has stored
 * the application instance that getContext returns. Changing the base address or the stream host
 * setting later has no effect on an existing object; a new AppConfig is needed to pick them up.
 */
package com.briretia.weichat;

/**
 * The backend's endpoints, each under the base address that the settings give (api_url).
 */
public class AppConfig {
    /**
     * Each field holds a full address, the base plus its path; some field names differ from their
     * path in case, so search by the path string when matching a server route.
     */
    public String ADD_BANNER, ADD_BANNER_CONTENT, ADD_GOODS, AVATAR_UPLOAD_URL, BANNER_DELETE, BINDDEVICE,
            CALLCREATE, CALLEXIST, CALLINVITE, CALLINVITECONFIRM, CALLINVITEREFUSE, CALLLEAVE,
            Collection_ADD, DELETESHOPPINGCAT, FRIENDGROUP_DELETE, FRIENDGROUP_LIST, GETALLSERVICELIST,
            GETCALLUSERS, GETDEVICEWARN, GETHOMEDATA, GETHOMETOWNINFO, GETLIST, GETMYMESSAGELIST,
            GETNEARPICKSTORE, GETNOTICEMESSAGELIST, GETORDERSBYSTATUS, GETROOM, GETSERVICELIST,
            GETSITEBYCODE, GETSITESBYNAME, GETSTOREINFO, GETSYSTEMORDERS, GETTHEMATICCONTENTLIST,
            GETUSERBYID, GETUSERBYNAME, GETUSERPHONE, GET_CART, GET_COMMODITYDETIAL, GET_PICKUPS, GET_PICKUP_BY_ID,
            GROUPBUY_GOODSLIST, GROUPBUY_GOODSTYPE, H5_LOGIN, H5_MY_ADDRESS, H5_MY_CHECK, H5_MY_PUBLISH,
            H5_SHOPINGCART, HOMEHOTSEARCH, HOMERECOMMENDLIST, ISAUTH, LIVEGOODSADD, LIVEGOODSLIST, LIVEINFO, LIVELIST,
            LOCATIONADJUST, LOCATIONAREA, MYINCOME, NEARSERVICESITE, NEXTAREA, NOTICEORDER, ORDERSTATISTICS,
            ORDER_CREATE, ORDER_DETAIL, PAYORDERFAST, PAYORDERSTATUS, PAY_CODE_PAYMENT, PRAISECASE,
            REMOVEMONITOR, ROOM_GET, ROOM_JOIN, SAVERECORD, SETHOMETOWN, SETRESIDENCE, SETWARNINGTIMERANGE,
            SET_PICKUP, SUBSCRIBEWARNING, SYSORDERGETSIGN, UNSUBSCRIBEWARNING, UPDATETHEMATICCONTENTLIST,
            UPDATETOKEN, UPDATElABLE, UPDETABANNER, UPDETABANNERCONTENT, UPLOAD_URL, USERBYSERVICESITE,
            USER_GET_URL, USER_REPORT, VILLAGGERAUTH, VX_PAY, WATCHERREMOVE;
    /**
     * Address of the backend config call, whose reply has the shape of ConfigBean.
     */
    public String CONFIG;
    /**
     * Settings key under which the stream host for calls is stored; an empty string is read when
     * nothing is stored.
     */
    public static final String KEY_STREAM_HOST = "stream_host";
    /**
     * Stream host for calls, copied from the settings at construction; stays empty when the key is
     * missing.
     */
    public String liveUrl;
    /**
     * Starts false; the constructor never sets it, so it only changes if some caller assigns it.
     */
    public boolean newUi;
    /**
     * Starts false here as well; ConfigBean carries the server's forced-update flag, and nothing
     * in this class copies it across.
     */
    public boolean forceUpdate;

    /**
     * apiUrl is joined to each path by plain concatenation with no separator, so it must end with
     * one: a base of "api/" gives "api/getlist" for GETLIST, while "api" would give "apigetlist".
     * A null base yields addresses starting with the text "null", by Java string concatenation.
     */
    public AppConfig(String apiUrl) {
        ADD_BANNER = apiUrl + "add_banner";
        ADD_BANNER_CONTENT = apiUrl + "add_banner_content";
        ADD_GOODS = apiUrl + "add_goods";
        AVATAR_UPLOAD_URL = apiUrl + "avatar_upload_url";
        BANNER_DELETE = apiUrl + "banner_delete";
        BINDDEVICE = apiUrl + "binddevice";
        CALLCREATE = apiUrl + "callcreate";
        CALLEXIST = apiUrl + "callexist";
        CALLINVITE = apiUrl + "callinvite";
        CALLINVITECONFIRM = apiUrl + "callinviteconfirm";
        CALLINVITEREFUSE = apiUrl + "callinviterefuse";
        CALLLEAVE = apiUrl + "callleave";
        Collection_ADD = apiUrl + "collection_add";
        DELETESHOPPINGCAT = apiUrl + "deleteshoppingcat";
        FRIENDGROUP_DELETE = apiUrl + "friendgroup_delete";
        FRIENDGROUP_LIST = apiUrl + "friendgroup_list";
        GETALLSERVICELIST = apiUrl + "getallservicelist";
        GETCALLUSERS = apiUrl + "getcallusers";
        GETDEVICEWARN = apiUrl + "getdevicewarn";
        GETHOMEDATA = apiUrl + "gethomedata";
        GETHOMETOWNINFO = apiUrl + "gethometowninfo";
        GETLIST = apiUrl + "getlist";
        GETMYMESSAGELIST = apiUrl + "getmymessagelist";
        GETNEARPICKSTORE = apiUrl + "getnearpickstore";
        GETNOTICEMESSAGELIST = apiUrl + "getnoticemessagelist";
        GETORDERSBYSTATUS = apiUrl + "getordersbystatus";
        GETROOM = apiUrl + "getroom";
        GETSERVICELIST = apiUrl + "getservicelist";
        GETSITEBYCODE = apiUrl + "getsitebycode";
        GETSITESBYNAME = apiUrl + "getsitesbyname";
        GETSTOREINFO = apiUrl + "getstoreinfo";
        GETSYSTEMORDERS = apiUrl + "getsystemorders";
        GETTHEMATICCONTENTLIST = apiUrl + "getthematiccontentlist";
        GETUSERBYID = apiUrl + "getuserbyid";
        GETUSERBYNAME = apiUrl + "getuserbyname";
        GETUSERPHONE = apiUrl + "getuserphone";
        GET_CART = apiUrl + "get_cart";
        GET_COMMODITYDETIAL = apiUrl + "get_commoditydetial";
        GET_PICKUPS = apiUrl + "get_pickups";
        GET_PICKUP_BY_ID = apiUrl + "get_pickup_by_id";
        GROUPBUY_GOODSLIST = apiUrl + "groupbuy_goodslist";
        GROUPBUY_GOODSTYPE = apiUrl + "groupbuy_goodstype";
        H5_LOGIN = apiUrl + "h5_login";
        // These four H5 addresses end in "?" so that a query string can be appended directly, such
        // as "a=1&b=2" giving "…h5_my_address?a=1&b=2"; the other addresses have no "?" and any
        // query must supply its own.
        H5_MY_ADDRESS = apiUrl + "h5_my_address?";
        H5_MY_CHECK = apiUrl + "h5_my_check?";
        H5_MY_PUBLISH = apiUrl + "h5_my_publish?";
        H5_SHOPINGCART = apiUrl + "h5_shopingcart?";
        HOMEHOTSEARCH = apiUrl + "homehotsearch";
        HOMERECOMMENDLIST = apiUrl + "homerecommendlist";
        ISAUTH = apiUrl + "isauth";
        LIVEGOODSADD = apiUrl + "livegoodsadd";
        LIVEGOODSLIST = apiUrl + "livegoodslist";
        LIVEINFO = apiUrl + "liveinfo";
        LIVELIST = apiUrl + "livelist";
        LOCATIONADJUST = apiUrl + "locationadjust";
        LOCATIONAREA = apiUrl + "locationarea";
        MYINCOME = apiUrl + "myincome";
        NEARSERVICESITE = apiUrl + "nearservicesite";
        NEXTAREA = apiUrl + "nextarea";
        NOTICEORDER = apiUrl + "noticeorder";
        ORDERSTATISTICS = apiUrl + "orderstatistics";
        ORDER_CREATE = apiUrl + "order_create";
        ORDER_DETAIL = apiUrl + "order_detail";
        PAYORDERFAST = apiUrl + "payorderfast";
        PAYORDERSTATUS = apiUrl + "payorderstatus";
        PAY_CODE_PAYMENT = apiUrl + "pay_code_payment";
        PRAISECASE = apiUrl + "praisecase";
        REMOVEMONITOR = apiUrl + "removemonitor";
        ROOM_GET = apiUrl + "room_get";
        ROOM_JOIN = apiUrl + "room_join";
        SAVERECORD = apiUrl + "saverecord";
        SETHOMETOWN = apiUrl + "sethometown";
        SETRESIDENCE = apiUrl + "setresidence";
        SETWARNINGTIMERANGE = apiUrl + "setwarningtimerange";
        SET_PICKUP = apiUrl + "set_pickup";
        SUBSCRIBEWARNING = apiUrl + "subscribewarning";
        SYSORDERGETSIGN = apiUrl + "sysordergetsign";
        UNSUBSCRIBEWARNING = apiUrl + "unsubscribewarning";
        UPDATETHEMATICCONTENTLIST = apiUrl + "updatethematiccontentlist";
        UPDATETOKEN = apiUrl + "updatetoken";
        UPDATElABLE = apiUrl + "updatelable";
        UPDETABANNER = apiUrl + "updetabanner";
        UPDETABANNERCONTENT = apiUrl + "updetabannercontent";
        UPLOAD_URL = apiUrl + "upload_url";
        USERBYSERVICESITE = apiUrl + "userbyservicesite";
        USER_GET_URL = apiUrl + "user_get_url";
        USER_REPORT = apiUrl + "user_report";
        VILLAGGERAUTH = apiUrl + "villaggerauth";
        VX_PAY = apiUrl + "vx_pay";
        WATCHERREMOVE = apiUrl + "watcherremove";
        // The config address is built last with the others; the stream host lookup that follows is
        // the only setting this class reads.
        CONFIG = apiUrl + "config";
        // the stream server of the calls: a setting (runs and tests point it at 127.0.0.1)
        liveUrl = com.briretia.weichat.util.PreferenceUtils.getString(MyApplication.getContext(), KEY_STREAM_HOST, "");
    }
}
