/*
 * Drives a home screen tied to one service site. A site code is taken from a per-user cache or
 * from the user's hometown. The site's home data is then fetched over HTTP, and the reply fills a
 * header view inside a pull-to-refresh scroll view with banners, order totals, a device carousel,
 * recommended links, a services grid, live rooms and a care list. Site switches and reloads arrive
 * through EventBus subscribers, which may set code before calling getServiceStation again. The
 * device carousel reads the shared MainActivity.deviceList, and each render that passes its gate
 * also reconciles locally stored devices against that list, changing push subscriptions on a
 * background thread. Tapping a live room finds or joins its group chat before opening the live
 * chat screen.
 */
package com.briretia.weichat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.DeviceInfoChangeEvent;
import com.sytalia.DeviceListChangeEvent;
import com.sytalia.SytaliaEvent;
import com.sytalia.SytaliaEventList;
import com.talrezo.activity.DeviceInfoListctivity;
import com.talrezo.activity.DeviceInfoPlayActivity;
import com.talrezo.bean.AddDeviceEvent;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.DeviceInfoLoginEvent;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.NoticeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.CustomViewHolder;
import com.briretia.weichat.adapter.CustomViewHolder3;
import com.briretia.weichat.adapter.GridScrollAdapter;
import com.briretia.weichat.adapter.HomeListSecondAdapter;
import com.briretia.weichat.adapter.HomeNavigationModel;
import com.briretia.weichat.bean.EventCreateGroupFriend;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.HomeSearchBean;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.bean.message.MucRoom;
import com.briretia.weichat.bean.station.HomeSiteBycodeBean;
import com.briretia.weichat.bean.station.HomeSiteInfoBean;
import com.briretia.weichat.bean.station.RecommendsBean;
import com.briretia.weichat.bean.station.SiteBycodeBean;
import com.briretia.weichat.bean.station.StoreInfoBean;
import com.briretia.weichat.broadcast.MucgroupUpdateUtil;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.area.mycitypicker.AreaSelectActivity;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.base.EasyFragment;
import com.briretia.weichat.ui.care.CareSortListActivity;
import com.briretia.weichat.ui.groupBuying.GroupBuyingMainActivity;
import com.briretia.weichat.ui.groupBuying.NearPickPointActivity;
import com.briretia.weichat.ui.live.LiveChatActivity;
import com.briretia.weichat.ui.live.LiveListActivity;
import com.briretia.weichat.ui.nearby.UserSearchActivity;
import com.briretia.weichat.ui.search.HomeSearchActivity;
import com.briretia.weichat.ui.station.EnvenCode;
import com.briretia.weichat.ui.station.MoreServiceActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.ui.tool.DuoWangHeYiWebViewActivity;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.util.log.LogUtils;
import com.briretia.weichat.video.MediaPlayerActivity;
import com.briretia.weichat.video.PlayImageDetialActivity;
import com.briretia.weichat.view.HomePopupWindow;
import com.briretia.weichat.view.RemindDialog4;
import com.ms.banner.Banner;
import com.ms.banner.Transformer;
import com.ms.banner.holder.BannerViewHolder;
import com.ms.banner.holder.HolderCreator;
import com.ms.banner.listener.OnBannerClickListener;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.wihaohao.PageGridView;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.ys7.EZNVRInfoListActivity;
import com.ys7.EZPlayerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragmentSecond extends EasyFragment {

    public static HashMap<String, DeviceInfo> deviceMap = new HashMap<>();
    /**
     * Static, so every instance shares it. It is set true on resume, when shown, or when hinted
     * visible, and false on pause, when hidden, or when hinted invisible. The last of those calls
     * from any instance decides the value.
     */
    public static boolean foreground = false;
    /**
     * Request code for the area picker, which starts when the left title is tapped.
     */
    private static final int REQUEST_CODE_AREASELECT = 10;

    // 参数：省编号
    public static final String EXTRA_PROVINCE_CODE = "province_code";
    // 参数：市编号
    public static final String EXTRA_CITY_CODE = "city_code";
    // 参数：县编号
    public static final String EXTRA_AREA_CODE = "area_code";
    // 参数：街道编号
    public static final String EXTRA_STREET_CODE = "street_code";
    // 参数：小区编号
    public static final String EXTRA_COMMUNITY_CODE = "community_code";
    // 参数：小区名称
    public static final String EXTRA_COMMUNITY_NAME = "community_name";
    // 参数：是否同时选中具体一个街道
    public static final String EXTRA_SELECTED_AREA = "area_selected";
    // 参数：是否要全区
    public static final String EXTRA_AREA_ALLNAME = "area_allname";

    public ArrayList<String> devicesData = new ArrayList<String>();


    private Context mContext;
    private TextView mTitleLeft;
    private TextView mTitleCenter;
    private ImageView mIvTitleRight;
    private LayoutInflater mInflater;
    private View mHeadView;
    private PullToRefreshScrollView mListView;
    private LinearLayout mLlDot;
    private TextView lingShuikanban;
    private LinearLayout mLLMyServer, mLLVideoDevice, mLLVideoRecommend;
    private LinearLayout mLLServerOrderdetail;
    private LinearLayout mLLCare;
    private PageGridView mPageGridView;
    private Banner mBanner, mBannerDevice;
    private TextView mTvOrderTotalNum, mTvOrderFinishNum, mTvOrderPaiedNum;
    private RelativeLayout mRlNews, mRlLiveMore, mRlCareMore, mRlVideoDeviceMore;
    private RelativeLayout mRLSearch;
    private TextView mTvTitleDeviceUser;
    private TextView mTvVideoDeviceMore;
    //右上角popupWindow
    private HomePopupWindow mHomePopupWindow;
    private RecyclerView mRecyclerView;
    private HomeListSecondAdapter mAdapter;
    /**
     * Current site code, sent as the code parameter of the home data, recommend list and search
     * requests. initView picks the first value; the EventBus subscribers and the site-mismatch
     * dialog in getServiceStation replace it.
     */
    String code = "";
    private GridScrollAdapter mGridScrollAdapter;
    private List<Device> allDevices;
    private NoticeUtil notice;
    String mDistrictName;
    /**
     * Gate for showOnLineDevices. It stays false until the runnable posted by showHomeInfo sets
     * it. Until then, device events render nothing and start no device reconciliation.
     */
    boolean isAdapterNotifyDataSetChanged = false;
    private String serviceStaionNme;
    private String area_code;
    private String province_code;
    private String city_code;
    private String street_code;
    private String community_code;
    private String community_name;

    /**
     * Backing list handed to HomeListSecondAdapter; clearData and showData change it through the
     * adapter.
     */
    ArrayList<RecommendsBean> mHomelist = new ArrayList<>();
    /**
     * One-shot timer that mUpdateReceiver uses to fold a burst of update broadcasts into one call.
     * Tick and total are both one second, so only onFinish matters. onFinish clears timerRunning
     * and stamps refreshTime before calling refresh, so the next broadcast is measured from this
     * run.
     */
    private CountDownTimer timer = new CountDownTimer(1000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            AppLog.e("notify 计时结束，更新消息页面");
            timerRunning = false;
            refreshTime = System.currentTimeMillis();
            refresh();
        }
    };
    private TextView mTvTitle;
    private LinearLayout mLLLive;
    String sid;
    private TextView mTvVideoToBuy;
    private ImageView mImg1VideoRecommend;
    private ImageView mImg2VideoRecommend;
    private ImageView mImg3VideoRecommend;
    private ImageView mImg4VideoRecommend;
    private ImageView mImg1LiveRecommend;
    private ImageView mImg2LiveRecommend;
    private LinearLayout mLLImagesRecommend;
    private TextView mTvTitleDeviceRecommend;
    /**
     * Selection services from the last reply; showMyServices appends them to allServices.
     */
    private List<HomeNavigationModel> selectionServices;
    private List<HomeNavigationModel> myServices;
    /**
     * Online user and recommend blocks from the last reply that had a vNetworking block.
     * showOnLineDevices reads onlineDevices later, from a posted runnable and from device events.
     */
    private HomeSiteInfoBean.VNetworkingBean.OnlineUserBean onlineDevices;
    private HomeSiteInfoBean.VNetworkingBean.OnlineRecommendBean onlineRecommend;
    private LinearLayout mLLLive1;
    private LinearLayout mLLLive2;
    private TextView mTv1LiveName;
    private TextView mTv2LiveName;
    private TextView mTvCare1Nmae;
    private TextView mTvCare2Nmae;
    private TextView mTvCare3Nmae;
    private ImageView mImg2LiveState;
    private ImageView mImg1LiveState;
    private TextView mTv1LiveVistors;
    private TextView mTv2LiveVistors;
    boolean isShowHomeSiteInfo;
    boolean isHomeDevice;
    /**
     * Order statistics flag from the last reply, read by showServerOrderDetail.
     */
    private boolean isShow;
    /**
     * Search hint from the last home data reply. It is shown in the title and passed to
     * HomeSearchActivity as the default search key.
     */
    private String keyWords;

    /**
     * getStoreInfo uses only coreManager and getActivity(), so it can start before mContext is
     * set. initView must run before loadDatas because it chooses code and finds mListView and
     * mTitleLeft, which the getServiceStation callback writes to.
     */
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean connected) {
        getStoreInfo();
        mContext = mActivity;
        // Push helper used by disPush and setPush.
        notice = NoticeUtil.getInstance(mContext, NoticeUtil.gDID);
        initView();
        loadDatas();
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_home_second;
    }

    boolean isMainDevice;

    @Override
    public void onClick(View v) {
        // Each case is keyed by view id. The add_friends, live_scanning and scanning cases dismiss
        // mHomePopupWindow, so they rely on the popup built in the iv_title_right case, which
        // receives this fragment as its click listener.
        switch (v.getId()) {
            case R.id.tv_title_left:
                Intent intent = new Intent(mContext, AreaSelectActivity.class);
                startActivityForResult(intent, REQUEST_CODE_AREASELECT);
                break;
            case R.id.iv_title_right: {
                mHomePopupWindow = new HomePopupWindow(getActivity(), this, coreManager);
                // Measuring with unspecified specs first makes getMeasuredWidth valid before the
                // popup is shown. The x offset is -(popupWidth - anchorWidth / 2 - 40). For a 400
                // px popup under a 100 px icon that is -(400 - 50 - 40) = -310, so the popup's
                // right edge ends 40 px right of the icon's centre.
                mHomePopupWindow.getContentView().measure(0, 0);
                mHomePopupWindow.showAsDropDown(v, -(mHomePopupWindow.getContentView().getMeasuredWidth() - v.getWidth() / 2 - 40), 0);
            }
            break;
            case R.id.rl_search: {
                Intent i = new Intent(mContext, HomeSearchActivity.class);
                // The search starts from the site's keyword hint and is scoped to the current site
                // code.
                i.putExtra("searchkey", keyWords);
                i.putExtra("code", code);
                startActivity(i);
            }
            break;
            case R.id.lingshuikanban:
                Intent intentKenban = new Intent(mContext, CustomWebViewActivity.class);
                intentKenban.putExtra("url", "http://kanban.example:81");
                startActivity(intentKenban);
                break;
            case R.id.add_friends:
                mHomePopupWindow.dismiss();
                startActivity(new Intent(getActivity(), UserSearchActivity.class));
                break;
            case R.id.live_scanning:
            case R.id.scanning:
                mHomePopupWindow.dismiss();
                MainActivity.requestQrCodeScan(getActivity());
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            foreground = true;
        } else {
            foreground = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. The subscribers write to views found in
        // initView, and ThreadMode.MAIN runs them on the UI thread.
        EventBus.getDefault().register(this);
        AppLog.e("EEEEE");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            foreground = true;
        } else {
            foreground = false;
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        foreground = true;
    }

    @Override
    public void onPause() {
        foreground = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView on the same activity and with the
        // EventBus registration in onCreate.
        getActivity().unregisterReceiver(mUpdateReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(HomeSiteBycodeBean homeSiteBycodeBean) {
        if (homeSiteBycodeBean != null) {
            code = homeSiteBycodeBean.getSite().getCode();
            mTitleLeft.setText(homeSiteBycodeBean.getSite().getName());
            getServiceStation();
        }
    }

    /**
     * Fetches store info once on start. Only a reply with result code 1 and non-null data replaces
     * storeInfoBean; any other reply keeps the previous value. A network error shows a toast.
     */
    private void getStoreInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().GETSTOREINFO).params(params).build().execute(new BaseCallback<StoreInfoBean>(StoreInfoBean.class) {

            @Override
            public void onResponse(ObjectResult<StoreInfoBean> result) {
                if (result.getResultCode() == 1 && result.getData() != null) {
                    storeInfoBean = result.getData();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetError(getActivity());
            }

        });
    }

    /**
     * Last store info stored by getStoreInfo; null until a successful reply.
     */
    private StoreInfoBean storeInfoBean;

    /**
     * Reloads the home page for the current code. clearData runs first, so the list and pageIndex
     * start over, and both callbacks end the pull-to-refresh spinner. A reply with a site persists
     * the site's code and id and fills every section through showHomeInfo. If the server served a
     * different site than the one asked for, the user is told. A reply without a site only resets
     * the title to the district name.
     */
    private void getServiceStation() {
        // 清除已有数据
        clearData();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("code", code);
        HttpUtils.get().url(coreManager.getConfig().GETHOMEDATA).params(params).build().execute(new BaseCallback<HomeSiteInfoBean>(HomeSiteInfoBean.class) {

            @Override
            public void onResponse(ObjectResult<HomeSiteInfoBean> result) {
                // mContext is set in onActivityCreated; while it is still null, the callback
                // returns without touching any view.
                if (mContext == null) {
                    return;
                }
                HomeSiteInfoBean data = result.getData();
                mListView.onRefreshComplete();
                if (data == null || data.getSite() == null) {
                    mTitleLeft.setText(mDistrictName);
                } else {
                    String currentCode = data.getSite().getCode();
                    String sid = data.getSite().getId();
                    // The served site code is stored per user in the CURRENTCODE store, which
                    // initView reads first on the next start. The site id goes to plain
                    // preferences as currentSiteId.
                    CommonSp commonSp = new CommonSp(mContext, "CURRENTCODE");
                    commonSp.setValue(coreManager.getSelf().getUserId(), currentCode);
                    PreferenceUtils.putString(mContext, "currentSiteId", sid);
                    showHomeInfo(data);
                    // A different code means the server fell back to another site. Example: code A
                    // is asked for and site B is served. The page already shows B and B is already
                    // cached; tapping the dialog sets code to B so later requests ask for it
                    // directly.
                    if (code == null || !code.equals(currentCode)) {
                        DialogHelper.showSingleTextDialog(getActivity(), "提示", "该地区服务站还没有开通!即将返回默认服务站", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                code = currentCode;
                                DialogHelper.dismissProgressDialog();
                            }
                        }, false);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetError(getActivity());
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Resets paging so the next pull-up asks for page 1. The adapter is emptied only when it holds
     * items.
     */
    private void clearData() {
        pageIndex = 0;
        if (mAdapter != null && mAdapter.getData().size() > 0) {
            mAdapter.clearData();
        }
    }

    /**
     * Only event codes 99 and 2 redraw the device carousel; other codes are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEventBus(AddDeviceEvent addDeviceEvent) {
        if (addDeviceEvent.getCode() == 99 || addDeviceEvent.getCode() == 2)
            showOnLineDevices();
    }

    /**
     * Spreads one home data reply over the header sections. selectionServices is assigned before
     * showMyServices runs because that method appends it to allServices. The local myServices only
     * feeds showMyServices, which sets the field of the same name.
     */
    private void showHomeInfo(HomeSiteInfoBean data) {
        isHomeDevice = true;
        HomeSiteInfoBean.SiteBean site = data.getSite();
        HomeSiteInfoBean.StatisticsBean statistics = data.getStatistics();
        List<HomeNavigationModel> myServices = data.getMyServices();
        selectionServices = data.getSelectionServices();
        List<RecommendsBean> recommends = data.getRecommends();
        HomeSiteInfoBean.VNetworkingBean vNetworking = data.getVNetworking();
        List<HomeSiteInfoBean.BannerBean> banner = data.getBanner();
        List<HomeSiteInfoBean.LiveRoomBean> liveRoom = data.getLiveRoom();
        HomeSiteInfoBean.CareTopBean careTop = data.getCareTop();
        // When the reply has no vNetworking block, onlineRecommend and onlineDevices keep the
        // values from the previous reply.
        if (vNetworking != null) {
            onlineRecommend = vNetworking.getOnlineRecommend();
            onlineDevices = vNetworking.getOnlineUser();
        }
        keyWords = data.getKeyWords();
        isShow = data.isShow();
        // site is non-null here because getServiceStation calls this method only when
        // data.getSite() is set.
        sid = site.getId();
        mTitleLeft.setText(site.getName());
        serviceStaionNme = site.getName();
        mTitleCenter.setText(keyWords);//更换为搜索框的默认名字
        String title = onlineDevices != null ? onlineDevices.getTitle() : null;
        if (!TextUtils.isEmpty(title))
            mTvTitleDeviceUser.setText(title);

        // onlinesevice is null when no online user block is known.
        onlinesevice = onlineDevices != null ? onlineDevices.getOnlinesevice() : null;
        //设置banner数据
        initBanner(banner);

        //订单详情数据
        showServerOrderDetail(statistics);

        //设备
        mBannerDevice.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The device carousel is drawn 100 ms later from this posted runnable. Setting the
                // flag first opens the gate in showOnLineDevices for this call and for every later
                // device event.
                isAdapterNotifyDataSetChanged = true;
                HomeFragmentSecond.this.showOnLineDevices();
            }
        }, 100);

        // 视频设备推荐
        showOnLineRecommend(onlineRecommend);

        // 我的服务
        showMyServices(myServices);

        //直播推广
        showLiveInfo(liveRoom);

        //关爱
        showCareSort(careTop);
        mLLLive1.setVisibility(View.VISIBLE);
    }

    /**
     * Fills three name slots from the first three entries; a missing entry or an empty corporation
     * shows 待定. Example: two entries fill slots 1 and 2 and leave 待定 in slot 3. With no entries
     * the section is hidden. The click listener is set in both cases and hands careTop to the care
     * list screen.
     */
    private void showCareSort(HomeSiteInfoBean.CareTopBean careTop) {
        if (careTop != null && careTop.getLovingPovertyReliefs() != null && careTop.getLovingPovertyReliefs().size() > 0) {
            List<HomeSiteInfoBean.CareTopBean.LovingPovertyReliefsBean> lovingPovertyReliefs = careTop.getLovingPovertyReliefs();
            mLLCare.setVisibility(View.VISIBLE);
            HomeSiteInfoBean.CareTopBean.LovingPovertyReliefsBean care1 = lovingPovertyReliefs.get(0);
            HomeSiteInfoBean.CareTopBean.LovingPovertyReliefsBean care2 = lovingPovertyReliefs.size() > 1 ? lovingPovertyReliefs.get(1) : null;
            HomeSiteInfoBean.CareTopBean.LovingPovertyReliefsBean care3 = lovingPovertyReliefs.size() > 2 ? lovingPovertyReliefs.get(2) : null;
            if (care1 != null && !TextUtils.isEmpty(care1.getCorporation()))
                mTvCare1Nmae.setText(care1.getCorporation());
            else
                mTvCare1Nmae.setText("待定");
            if (care2 != null && !TextUtils.isEmpty(care2.getCorporation()))
                mTvCare2Nmae.setText(care2.getCorporation());
            else
                mTvCare2Nmae.setText("待定");
            if (care3 != null && !TextUtils.isEmpty(care3.getCorporation()))
                mTvCare3Nmae.setText(care3.getCorporation());
            else
                mTvCare3Nmae.setText("待定");
        } else {
            mLLCare.setVisibility(View.GONE);
        }
        mLLCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCareListActivity(careTop);
            }
        });
    }

    /**
     * Shows up to two live rooms. The first entry goes to slot 1. Slot 2 gets the second entry, or
     * null when there is only one, in which case showLive2 hides it. A null or empty list hides
     * the whole live section.
     */
    private void showLiveInfo(List<HomeSiteInfoBean.LiveRoomBean> liveRoom) {
        if (liveRoom != null && liveRoom.size() > 0) {
            HomeSiteInfoBean.LiveRoomBean liveRoomBean1 = liveRoom.get(0);
            HomeSiteInfoBean.LiveRoomBean liveRoomBean2 = liveRoom.size() > 1 ? liveRoom.get(1) : null;
            showLive1(liveRoomBean1);
            showLive2(liveRoomBean2);
            mLLLive.setVisibility(View.VISIBLE);
        } else {
            mLLLive.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the second live slot the same way showLive1 fills the first, using its own views.
     */
    private void showLive2(HomeSiteInfoBean.LiveRoomBean liveRoomBean2) {
        if (liveRoomBean2 == null) {
            mLLLive2.setVisibility(View.GONE);
            return;
        }
        String liveName = liveRoomBean2.getLiveName();
        String vistors = "";
        String createUser = liveRoomBean2.getCreateUser();
        String stationName = liveRoomBean2.getStationName();
        int liveVisitors = liveRoomBean2.getLiveVisitors();
        String liveFollow = liveRoomBean2.getLiveFollow();
        //直播的在线状态
        String online = liveRoomBean2.getOnline().getValue();
        // Online values -2 and -1 each pick one of two state images. Any other value leaves the
        // image the view already had.
        if ("-2".equals(online)) {
            Glide.with(mContext).load(R.drawable.zhibozhong1).into(mImg2LiveState);
        } else if ("-1".equals(online)) {
            Glide.with(mContext).load(R.drawable.zhiboyugao).into(mImg2LiveState);
        }
        // The loop breaks after its first pass, so only the first resource URL becomes the cover.
        // With no resources the cover image is left unchanged.
        int i = 0;
        for (; i < liveRoomBean2.getResourceList().size(); i++) {
            vistors = liveRoomBean2.getResourceList().get(i).getResourceUrl();
            break;
        }
        if (!TextUtils.isEmpty(liveName))
            mTv2LiveName.setText(liveName);
        if (!TextUtils.isEmpty(vistors))
            Glide.with(mContext).load(vistors).into(mImg2LiveRecommend);
        // Visitor count with the 人参与 suffix; for example, 25 becomes 25人参与.
        mTv2LiveVistors.setText(liveVisitors + "人参与");
        mLLLive2.setVisibility(View.VISIBLE);

        //视频跳转
        mLLLive2.setOnClickListener(v -> {
            // The room's group code, live id and station code are used to find or join the group
            // chat before the live chat opens.
            getRoomInfo(liveRoomBean2.getLiveGroupCode(), liveRoomBean2.getLiveId(), liveRoomBean2.getLiveStationCode().getValue());
        });
    }

    /**
     * Fills the first live slot with the name, cover, visitor count and state image from the bean.
     * A click opens the room's chat. A null bean hides the slot.
     */
    private void showLive1(HomeSiteInfoBean.LiveRoomBean liveRoomBean1) {
        if (liveRoomBean1 == null) {
            mLLLive1.setVisibility(View.GONE);
            return;
        }
        String liveName = liveRoomBean1.getLiveName();
        String vistors = "";
        String createUser = liveRoomBean1.getCreateUser();
        String stationName = liveRoomBean1.getStationName();
        int liveVisitors = liveRoomBean1.getLiveVisitors();
        String liveFollow = liveRoomBean1.getLiveFollow();
        //直播的在线状态
        String online = liveRoomBean1.getOnline().getValue();
        if ("-2".equals(online)) {
            Glide.with(mContext).load(R.drawable.zhibozhong1).into(mImg1LiveState);
        } else if ("-1".equals(online)) {
            Glide.with(mContext).load(R.drawable.zhiboyugao).into(mImg1LiveState);
        }
        int i = 0;
        for (; i < liveRoomBean1.getResourceList().size(); i++) {
            vistors = liveRoomBean1.getResourceList().get(i).getResourceUrl();
            break;
        }
        if (!TextUtils.isEmpty(liveName))
            mTv1LiveName.setText(liveName);
        if (!TextUtils.isEmpty(vistors))
            Glide.with(mContext).load(vistors).into(mImg1LiveRecommend);
        mTv1LiveVistors.setText(liveVisitors + "人参与");
        mLLLive1.setVisibility(View.VISIBLE);

        //视频跳转
        mLLLive1.setOnClickListener(v -> {
            getRoomInfo(liveRoomBean1.getLiveGroupCode(), liveRoomBean1.getLiveId(), liveRoomBean1.getLiveStationCode().getValue());
        });
    }

    /**
     * Collects the cover URL of each banner and starts an auto-playing carousel that switches
     * every 4000 ms. A null or empty list leaves the banner as it was, including pages from an
     * earlier reply.
     */
    private void initBanner(List<HomeSiteInfoBean.BannerBean> banner) {
        List<String> urls = new ArrayList<>();
        if (banner != null && banner.size() >= 1) {
            for (HomeSiteInfoBean.BannerBean bannerBean : banner) {
                urls.add(bannerBean.getCoverUrl());
            }
            mBanner.setAutoPlay(true)
                    .setBannerAnimation(Transformer.ScaleRight)
                    .setPages(urls, new HolderCreator<BannerViewHolder>() {
                        @Override
                        public BannerViewHolder createViewHolder() {
                            return new CustomViewHolder();
                        }
                    }).setDelayTime(4000).setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void onBannerClick(int position) {
                    // Type 0 opens the image detail screen, and any other type opens the media
                    // player. The clicked bean is passed whole as a Serializable extra, so the
                    // cast throws ClassCastException unless BannerBean implements Serializable.
                    if (banner.get(position).getType().equals("0")) {
                        Intent intent = new Intent(mContext, PlayImageDetialActivity.class);
                        intent.putExtra("extra", (Serializable) banner.get(position));
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                        intent.putExtra("extra", (Serializable) banner.get(position));
                        mContext.startActivity(intent);
                    }
                }
            }).start();
        }
    }

    /**
     * The order block is shown only when statistics exist and the reply's isShow flag is true.
     * Each number is written only when non-empty, so an empty value keeps whatever text the view
     * already held.
     */
    private void showServerOrderDetail(HomeSiteInfoBean.StatisticsBean statistics) {
        if (statistics != null) {
            if (isShow) {
                if (!TextUtils.isEmpty(statistics.getTotalCountStr()))
                    mTvOrderTotalNum.setText(statistics.getTotalCountStr());
                if (!TextUtils.isEmpty(statistics.getFinishedCountStr()))
                    mTvOrderFinishNum.setText(statistics.getFinishedCountStr());
                if (!TextUtils.isEmpty(statistics.getValueStr()))
                    mTvOrderPaiedNum.setText(statistics.getValueStr());

                mLLServerOrderdetail.setVisibility(View.VISIBLE);
            } else {
                mLLServerOrderdetail.setVisibility(View.GONE);
            }
        } else {
            mLLServerOrderdetail.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the device carousel from the shared MainActivity.deviceList, but only after
     * showHomeInfo's runnable has opened the gate. An empty list hides the section; otherwise the
     * online user block's isShow flag decides. When shown, each slide click builds an
     * intoplayClick for that index. The more link and the device reconciliation run on every call
     * that passes the gate, whichever branch was taken.
     */
    private void showOnLineDevices() {
        if (!isAdapterNotifyDataSetChanged)
            return;
        if (MainActivity.deviceList.size() < 1) {
            mBannerDevice.setVisibility(View.GONE);
            mLLVideoDevice.setVisibility(View.GONE);
        } else {
            if (onlineDevices != null && onlineDevices.getIsShow()) {
                mBannerDevice.setAutoPlay(false) //自动轮播
                        .setBannerStyle(0)
                        .setBannerAnimation(Transformer.Scale)
                        .setPages(MainActivity.deviceList, () -> new CustomViewHolder3())
                        .setOnBannerClickListener((i) -> new intoplayClick(MainActivity.deviceList.get(i),i).onClick(mBannerDevice))
                        .start();
                // Also tells an open device list screen to update, through a SytaliaEventList
                // event.
                if (MyApplication.getExistDeviceInfoListctivity()) {
                    EventBus.getDefault().post(new SytaliaEventList("1"));
                }
                mBannerDevice.setVisibility(View.VISIBLE);
                mLLVideoDevice.setVisibility(View.VISIBLE);
            } else {
                mBannerDevice.setVisibility(View.GONE);
                mLLVideoDevice.setVisibility(View.GONE);
            }
        }
        mRlVideoDeviceMore.setOnClickListener((v) -> startActivity(new Intent(getContext(), DeviceInfoListctivity.class)));
        devicesDataOperation();//设备号添加删除
    }

    /**
     * Reconciles the devices stored for this user with MainActivity.deviceList, matching the
     * stored serial to the list's deviceId. Stored devices missing from the list are deleted from
     * the database at once on the calling thread. List devices missing from storage are collected
     * for adding. Example: stored A and B, list B and C. A is deleted now; the background thread
     * then unsubscribes A, waits, stores C with push on and subscribes C.
     */
    private void devicesDataOperation() {
        allDevices = DeviceDao.getInstance().getAllDevices(CoreManager.getSelf(getContext()).getUserId());
        boolean isOld;
        ArrayList<Device> deleteDeviceList = new ArrayList<>();
        for (int i = 0; i < allDevices.size(); i++) {
            isOld = false;
            Device device = allDevices.get(i);
            for (int j = 0; j < MainActivity.deviceList.size(); j++) {
                DeviceInfo info = MainActivity.deviceList.get(j);
                if (device.getDeviceSerial().equals(info.getDeviceId())) {
                    isOld = true;
                    break;
                }
            }
            if (!isOld) {
                deleteDeviceList.add(device);
                DeviceDao.getInstance().deleteDeviceBySerial(CoreManager.getSelf(getContext()).getUserId(), device.getDeviceSerial());
            }
        }
        ArrayList<DeviceInfo> addDeviceList = new ArrayList<>();
        for (int j = 0; j < MainActivity.deviceList.size(); j++) {
            DeviceInfo info = MainActivity.deviceList.get(j);
            isOld = false;
            for (int i = 0; i < allDevices.size(); i++) {
                Device deviceOld = allDevices.get(i);
                if (info.getDeviceId().equals(deviceOld.getDeviceSerial())) {
                    isOld = true;
                    break;
                }
            }
            if (!isOld)
                addDeviceList.add(info);
        }
        // Push calls and device creation run off the calling thread. The delete and add lists are
        // fixed before it starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Device device : deleteDeviceList) {//删除设备多余推送
                    disPush(device.getDeviceSerial());
                }
                try {
                    // Waits three seconds between the unsubscribe pass and the
                    // create-and-subscribe pass.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                for (DeviceInfo info : addDeviceList) {//创建设备并设置推送
                    // A new device gets the list's deviceId as both its id and its serial, and
                    // push is on from the start.
                    Device device = new Device();
                    device.setUserId(CoreManager.getSelf(getContext()).getUserId());
                    device.setDeviceId(info.getDeviceId());
                    device.setDeviceSerial(info.getDeviceId());
                    device.setDeviceName(info.getDeviceName());
                    device.setIfOwner(info.isIfOwner());
                    device.setIfPush(true);
                    DeviceDao.getInstance().createDevice(device);
                    setPush(device.getDeviceSerial());
                }
            }
        }).start();
    }

    /**
     * Shows the recommended device links. With no block, with isShow false, or with no servers,
     * both views are hidden. Otherwise the four image views bind entries 0 to 3 of onlineServer,
     * each opening its own URL. The title and the more-to-buy link are set whenever the block
     * exists.
     */
    private void showOnLineRecommend(HomeSiteInfoBean.VNetworkingBean.OnlineRecommendBean onlineRecommend) {
        if (onlineRecommend == null) {
            mLLImagesRecommend.setVisibility(View.GONE);
            mLLVideoRecommend.setVisibility(View.GONE);
            return;
        }
        boolean isShow = onlineRecommend.getIsShow();
        String title = onlineRecommend.getTitle();
        String moreUrl = onlineRecommend.getMoreUrl();
        List<HomeSiteInfoBean.VNetworkingBean.OnlineRecommendBean.OnlineServerBean> onlineServer = onlineRecommend.getOnlineServer();
        if (isShow && onlineServer.size() > 0) {
            for (int i = 0; i < 4; i++) {
                String typeName = onlineServer.get(i).getTypeName();
                final String url = onlineServer.get(i).getUrl();
                AvatarHelper.getInstance().displayUrl(onlineServer.get(0).getImageUrl(), mImg1VideoRecommend);
                AvatarHelper.getInstance().displayUrl(onlineServer.get(1).getImageUrl(), mImg2VideoRecommend);
                AvatarHelper.getInstance().displayUrl(onlineServer.get(2).getImageUrl(), mImg3VideoRecommend);
                AvatarHelper.getInstance().displayUrl(onlineServer.get(3).getImageUrl(), mImg4VideoRecommend);

                mImg1VideoRecommend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toCustomWebViewActivity(onlineServer.get(0).getUrl());
                    }
                });
                mImg2VideoRecommend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toCustomWebViewActivity(onlineServer.get(1).getUrl());
                    }
                });

                mImg3VideoRecommend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toCustomWebViewActivity(onlineServer.get(2).getUrl());
                    }
                });

                mImg4VideoRecommend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toCustomWebViewActivity(onlineServer.get(3).getUrl());
                    }
                });
            }
            mLLImagesRecommend.setVisibility(View.VISIBLE);
            mLLVideoRecommend.setVisibility(View.VISIBLE);
        } else {
            mLLImagesRecommend.setVisibility(View.GONE);
            mLLVideoRecommend.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title))
            mTvTitleDeviceRecommend.setText(title);

        mTvVideoToBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCustomWebViewActivity(moreUrl);
            }
        });
    }

    /**
     * Opens a URL in the in-app web view; a null or empty URL does nothing.
     */
    private void toCustomWebViewActivity(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getContext(), CustomWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Builds the services grid. Up to the first four entries are scanned, entries named 公共服务 are
     * skipped, and a 更多 tile of type 2 is appended. Example: six entries with the third named 公共服务
     * give entries 1, 2 and 4 plus 更多. allServices becomes these tiles followed by
     * selectionServices, minus the first element equal to the 更多 tile. addAll throws
     * NullPointerException if selectionServices is null.
     */
    private void showMyServices(List<HomeNavigationModel> myservices) {
        if (myservices == null || myservices.size() < 0) {
            mLLMyServer.setVisibility(View.GONE);
            return;
        }
        this.myServices = new ArrayList<>();
        for (int i = 0; i < (myservices.size() > 4 ? 4 : myservices.size()); i++) {
            if (!"公共服务".equals(myservices.get(i).getTypeName())) {
                this.myServices.add(myservices.get(i));
            }
        }
        HomeNavigationModel addServerModel = new HomeNavigationModel();
        addServerModel.setIconUrl("");
        addServerModel.setTypeName("更多");
        addServerModel.setType(2);
        this.myServices.add(addServerModel);


        allServices.clear();
        allServices.addAll(this.myServices);
        allServices.addAll(selectionServices);
        allServices.remove(addServerModel);
        if (this.myServices != null && this.myServices.size() > 0) {
            mPageGridView.setData(this.myServices);
            mLLMyServer.setVisibility(View.VISIBLE);
        } else {
            mLLMyServer.setVisibility(View.GONE);
        }
    }

    private void showCases(List<RecommendsBean> recommends) {
        mAdapter.setData((ArrayList<RecommendsBean>) recommends);
        if (mAdapter == null || mAdapter.getData().size() <= 0) {
            mRlNews.setVisibility(View.GONE);
        }
    }

    /**
     * Push subscription helpers keyed by the device serial and NoticeUtil.DPS_token;
     * devicesDataOperation calls them from its background thread.
     */
    private void disPush(String name) {
        notice.WiPN_UnSubscribe(name, NoticeUtil.DPS_token);
    }

    private void setPush(String name) {
        notice.WiPN_Subscribe(name, NoticeUtil.DPS_token);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloBus(SytaliaEvent event) {
        getServiceStation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(SiteBycodeBean siteBycodeBean) {
        if (siteBycodeBean != null) {
            code = siteBycodeBean.getCode();
            mTitleLeft.setText(siteBycodeBean.getName());
            getServiceStation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloBus(EnvenCode code) {
        this.code = code.getCode();
        getServiceStation();
    }

    /**
     * Throttle state for mUpdateReceiver. timerRunning keeps the timer from restarting while it
     * counts, and refreshTime holds when refresh last ran.
     */
    private boolean timerRunning;
    private long refreshTime;

    /**
     * Picks the site code, finds every header view, wires the list and grid handlers and registers
     * the update receiver. It runs from onActivityCreated, before any home data reply can be
     * handled.
     */
    private void initView() {
        CommonSp commonSp = new CommonSp(mContext, "CURRENTCODE");
        // The site code is chosen in this order: the cached code for this user, then the user's
        // hometown code. If both are empty, code stays "". On a first start the user's record may
        // not be stored yet: the site is then asked for once it lands (helloEventBus(User)).
        String cacheServiceCode = commonSp.getValue(coreManager.getSelf().getUserId(), "");
        String userCode = coreManager.getSelf().getHometownCode();

        if (!TextUtils.isEmpty(cacheServiceCode)) {
            code = cacheServiceCode;
        } else {
            if (!TextUtils.isEmpty(userCode)) {
                code = userCode;
            }
        }
        mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        mRLSearch = (RelativeLayout) findViewById(R.id.rl_search);
        mRLSearch.setOnClickListener(this);
        // District name from the stored location, with 长沙 as the default. It becomes the title
        // when a reply carries no site.
        mDistrictName = LocationSp.getInstance(getContext()).getDistrictName("长沙");
        LogUtils.e("mDistrictName", mDistrictName);
        mInflater = LayoutInflater.from(getContext());
        // On a repeat call, the header from the earlier call is taken out of the old list view
        // before a new header is inflated.
        if (mHeadView != null) {
            mListView.removeView(mHeadView);
        }
        mListView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_list);
        mHeadView = mInflater.inflate(R.layout.head_for_homefragment2, null);
        mBanner = mHeadView.findViewById(R.id.banner);
        lingShuikanban = mHeadView.findViewById(R.id.lingshuikanban);
        lingShuikanban.setOnClickListener(this);
        mTvOrderTotalNum = mHeadView.findViewById(R.id.tv_order_totalnum);
        mTvOrderFinishNum = mHeadView.findViewById(R.id.tv_order_finishnum);
        mTvOrderPaiedNum = mHeadView.findViewById(R.id.tv_order_paiednum);
        mLLServerOrderdetail = (LinearLayout) mHeadView.findViewById(R.id.ll_server_orderdetail);
        mLLLive1 = (LinearLayout) mHeadView.findViewById(R.id.ll_live1);
        mLLLive2 = (LinearLayout) mHeadView.findViewById(R.id.ll_live2);
        mLLLive = (LinearLayout) mHeadView.findViewById(R.id.ll_live);
        mLLCare = (LinearLayout) mHeadView.findViewById(R.id.ll_care);
        mImg1LiveRecommend = mHeadView.findViewById(R.id.img1_live_recommend);
        mImg2LiveRecommend = mHeadView.findViewById(R.id.img_live_recommend2);
        mImg1LiveState = mHeadView.findViewById(R.id.iv_live_state);
        mImg2LiveState = mHeadView.findViewById(R.id.iv_live_state2);
        mTv1LiveName = mHeadView.findViewById(R.id.tv_live_name);
        mTv2LiveName = mHeadView.findViewById(R.id.tv_live_name2);
        mTv1LiveVistors = mHeadView.findViewById(R.id.tv_live_vistors);
        mTv2LiveVistors = mHeadView.findViewById(R.id.tv_live_vistors2);
        mRlVideoDeviceMore = (RelativeLayout) mHeadView.findViewById(R.id.rl_video_device_more);
        mRlNews = (RelativeLayout) mHeadView.findViewById(R.id.rl_news);
        mRlLiveMore = (RelativeLayout) mHeadView.findViewById(R.id.rl_live_more);
        mImg1VideoRecommend = (ImageView) mHeadView.findViewById(R.id.img1_video_recommend);
        mImg2VideoRecommend = (ImageView) mHeadView.findViewById(R.id.img2_video_recommend);
        mImg3VideoRecommend = (ImageView) mHeadView.findViewById(R.id.img3_video_recommend);
        mImg4VideoRecommend = (ImageView) mHeadView.findViewById(R.id.img4_video_recommend);

        mRlCareMore = (RelativeLayout) mHeadView.findViewById(R.id.rl_care_more);
        mTvCare1Nmae = (TextView) mHeadView.findViewById(R.id.tv_care1_name);
        mTvCare2Nmae = (TextView) mHeadView.findViewById(R.id.tv_care2_name);
        mTvCare3Nmae = (TextView) mHeadView.findViewById(R.id.tv_care3_name);

        // The header becomes the content of the pull-to-refresh ScrollView. A ScrollView accepts
        // only one direct child, so this works only while it has no other child.
        mListView.getRefreshableView().addView(mHeadView);
        mAdapter = new HomeListSecondAdapter(mContext, mHomelist);

        // PULL_FROM_START enables only pull-down, which reloads the whole page. The pull-up
        // handler pages the recommend list in modes that allow pull-up.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置下拉刷新和上拉加载
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getServiceStation();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // pageIndex is raised before the request, so the first pull-up after clearData
                // asks for page 1.
                pageIndex++;
                loadMore();
            }
        });

        mPageGridView = (PageGridView) mHeadView.findViewById(R.id.vp_grid_view1);
        mLLMyServer = (LinearLayout) mHeadView.findViewById(R.id.ll_myserver);
        mLLVideoDevice = (LinearLayout) mHeadView.findViewById(R.id.ll_video_device);
        mLLVideoRecommend = (LinearLayout) mHeadView.findViewById(R.id.ll_video_recommend);
        mTvVideoDeviceMore = (TextView) mHeadView.findViewById(R.id.tv_device_more);
        mTvVideoToBuy = (TextView) mHeadView.findViewById(R.id.tv_video_tobuy);
        mTvTitleDeviceUser = (TextView) mHeadView.findViewById(R.id.tv_title_device_user);
        mTvTitleDeviceRecommend = (TextView) mHeadView.findViewById(R.id.tv_title_device_recommend);
        mTvTitleDeviceRecommend = (TextView) mHeadView.findViewById(R.id.tv_title_device_recommend);
        mLLImagesRecommend = (LinearLayout) mHeadView.findViewById(R.id.ll_images_recommend);
        mBannerDevice = (Banner) mHeadView.findViewById(R.id.banner_devices);

        // Dispatches by the tapped tile's type, indexing this.myServices, the same list passed to
        // setData, so positions line up. Type 1 opens group buying, or the pick-point finder when
        // the user has no pickup id. Type 0 opens its URL: 公共服务 tiles use
        // DuoWangHeYiWebViewActivity with the station name, and others use the plain web view; a
        // tile with no URL shows a toast. Type 2 opens the full service list with allServices. Any
        // other type shows a toast.
        mPageGridView.setOnItemClickListener(new PageGridView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (myServices.get(position).getType() == 1) {
                    String pickpointId1 = coreManager.getSelf().getPickupId();
                    if (!TextUtils.isEmpty(pickpointId1)) {
                        Intent intent = new Intent(getContext(), GroupBuyingMainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), NearPickPointActivity.class);
                        startActivity(intent);
                    }
                } else if (myServices.get(position).getType() == 0) {
                    if (!TextUtils.isEmpty(myServices.get(position).getUrl())) {
                        if ("公共服务".equals(myServices.get(position).getTypeName())) {
                            Intent intent1 = new Intent(getContext(), DuoWangHeYiWebViewActivity.class);
                            intent1.putExtra("url", myServices.get(position).getUrl());
                            intent1.putExtra("服务站名", serviceStaionNme);
                            startActivity(intent1);
                        } else {
                            Intent intent1 = new Intent(getContext(), CustomWebViewActivity.class);
                            intent1.putExtra("url", myServices.get(position).getUrl());
                            startActivity(intent1);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "正在建设中，请耐心等待");
                    }
                    // Usage is recorded for type 0 whether or not a URL exists; saveCase skips an
                    // empty id.
                    saveCase(myServices.get(position).getId());
                } else if (myServices.get(position).getType()
                        == 2) {
                    Intent intent = new Intent(getContext(), MoreServiceActivity.class);
                    intent.putParcelableArrayListExtra("MORE", allServices);
                    intent.putExtra("serviceStaionNme", serviceStaionNme);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(getActivity(), "正在建设中，请耐心等待");
                }
            }
        });

        mRlLiveMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLiveListActivity();
            }
        });

        // 监听消息提醒状态广播
        IntentFilter filter = new IntentFilter();
        // 刷新动态
        filter.addAction("com.briretia.weichat.action.msg_ui_update");
        // The filter lists four actions, and onReceive acts only on msg_ui_update.
        filter.addAction("notify_msg_subscript");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("not_authorized");
        // Registered on the host activity and unregistered from it in onDestroy.
        getActivity().registerReceiver(mUpdateReceiver, filter);
        initEvent();
    }

    private void toLiveListActivity() {
        startActivity(new Intent(getContext(), LiveListActivity.class));
    }

    /**
     * careTop goes as a single extra; the putExtra overload chosen needs it to be Serializable or
     * Parcelable.
     */
    private void toCareListActivity(HomeSiteInfoBean.CareTopBean careTop) {
        Intent intent = new Intent(getContext(), CareSortListActivity.class);
        intent.putExtra("care_extra", careTop);
        startActivity(intent);
    }

    private void toDetailPage(RecommendsBean bean) {
        if (bean.getType() == 0) {
            String url = bean.getUrl();
            Intent intent = new Intent(getContext(), CustomWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Records use of a service type on the server. Blank ids are skipped, and both callbacks are
     * empty, so a failure goes unreported.
     */
    private void saveCase(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("serviceTypeId", id);

        HttpUtils.get().url(coreManager.getConfig().SAVERECORD).params(params).build().execute(new BaseCallback<Void>(Void.class) {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(ObjectResult<Void> result) {
            }
        });
    }

    /**
     * The left title opens the area picker and the right icon opens the popup, both through
     * onClick.
     */
    private void initEvent() {
        mTitleLeft.setOnClickListener(this);
        mIvTitleRight.setOnClickListener(this);
    }

    private void loadDatas() {
        // Loads when a site code is known or the signed-in user record is loaded; with neither, no
        // request goes out here.
        if (!TextUtils.isEmpty(code) || CoreManager.isSelfLoaded()) {
            getServiceStation();
        }
    }

    /**
     * The signed-in user's record landed: a home page still without a site asks for the user's.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(User user) {
        // Only an empty code is filled, so once a site is known, later User events do not switch
        // it. A null hometown code is turned into an empty string before the load.
        if (TextUtils.isEmpty(code)) {
            code = TextUtils.isEmpty(user.getHometownCode()) ? "" : user.getHometownCode();
            getServiceStation();
        }
    }

    /**
     * pageSize is kept as a String because request parameters form a String map; pageIndex is
     * converted when sent.
     */
    private int pageIndex = 0;
    private String pageSize = "10";

    /**
     * Requests one page of recommendations for the current site with an empty keyword. Both
     * callbacks end the pull-up spinner, and an error shows a toast.
     */
    private void loadMore() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("keyWords", "");
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize);
        params.put("code", code);
        HttpUtils.get().url(coreManager.getConfig().HOMERECOMMENDLIST).params(params).build().execute(new BaseCallback<HomeSearchBean>(HomeSearchBean.class) {
            @Override
            public void onResponse(ObjectResult<HomeSearchBean> result) {
                mListView.onRefreshComplete();
                HomeSearchBean data = result.getData();
            }

            @Override
            public void onError(Call call, Exception e) {
                mListView.onRefreshComplete();
                ToastUtil.showNetError(mContext);
            }
        });
    }

    /**
     * Appends a page of recommendations to the adapter; a null or empty page changes nothing. The
     * cast requires the bean to hold an ArrayList.
     */
    private void handleSearchData(HomeSearchBean data) {
        ArrayList<RecommendsBean> recommendsBeans = (ArrayList<RecommendsBean>) data.getRecommends();
        if (recommendsBeans != null && recommendsBeans.size() > 0) {
            showData(recommendsBeans);
        }
    }

    private void showData(ArrayList<RecommendsBean> recommendsBeans) {
        mAdapter.addData(recommendsBeans);
    }

    // 获取房间信息
    private void getRoomInfo(final String roomId, int liveId, String liveStationId) {
        // 先从本地查询房间信息
        Friend friend = FriendDao.getInstance().getMucFriendByRoomId(coreManager.getSelf().getUserId(), roomId);
        // Looks the room up in the local friend table first, and a group with status 0 opens
        // directly. Any other status marks the local record as stale, so the friend and its
        // message table are deleted and the server is asked instead. A room found there is joined;
        // otherwise the server's message is shown.
        if (friend != null) {
            if (friend.getGroupStatus() == 0) {
                interMucChat(friend.getUserId(), friend.getNickName(), liveId, liveStationId);
                return;
            } else {
                // 该群可能被群主删除或解散了,被删除或解散后没有从通讯录删除,则删除相关的内容
                FriendDao.getInstance().deleteFriend(coreManager.getSelf().getUserId(), friend.getUserId());
                ChatMessageDao.getInstance().deleteMessageTable(coreManager.getSelf().getUserId(), friend.getUserId());
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);

        HttpUtils.get().url(coreManager.getConfig().ROOM_GET).params(params).build().execute(new BaseCallback<MucRoom>(MucRoom.class) {
            @Override
            public void onResponse(ObjectResult<MucRoom> result) {
                if (result.getResultCode() == 1 && result.getData() != null) {
                    MucRoom room = result.getData();
                    // 房间存在，但是本地没有（被创建者删除了）需要重新加入
                    joinRoom(room, coreManager.getSelf().getUserId(), liveId, liveStationId);
                } else {
                    ToastUtils.showToast(result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetError(mContext);
            }
        });
    }

    // 进入群聊
    private void interMucChat(String toUserId, String nickName, int liveId, String liveStationId) {
        // Dismisses the progress dialog that joinRoom may have shown, then opens the live chat as
        // a group chat with liveId sent as a String. A broadcast follows so group lists refresh.
        DialogHelper.dismissProgressDialog();
        Intent intent = new Intent(mContext, LiveChatActivity.class);
        intent.putExtra("userId", toUserId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("liveId", liveId + "");
        intent.putExtra("liveStationId", liveStationId);
        intent.putExtra("isGroupChat", true);
        startActivity(intent);
        // 发广播通知刷新群列表
        MucgroupUpdateUtil.broadcastUpdateUi(mContext);
    }

    // 被创建者重新加入房间
    private void joinRoom(final MucRoom room, final String userId, int liveId, String liveStationId) {
        // Joins the room on the server with type 1 when the caller created it and type 2
        // otherwise. MyApplication.mRoomKeyLastCreate holds the room jid while the request runs
        // and is reset to a fixed string on any failure. On success, EventCreateGroupFriend is
        // posted and the chat opens 500 ms later through a view post, which runs on the UI thread.
        DialogHelper.showDefaulteMessageProgressDialog(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", room.getId());
        if (room.getUserId().equals(userId)) {
            params.put("type", "1"); // 表示自己是创建者
        } else {
            params.put("type", "2");
        }
        // 房间号
        MyApplication.mRoomKeyLastCreate = room.getJid();

        HttpUtils.get().url(coreManager.getConfig().ROOM_JOIN).params(params).build().execute(new BaseCallback<Void>(Void.class) {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                DialogHelper.dismissProgressDialog();
                if (result.getResultCode() == 1) {
                    EventBus.getDefault().post(new EventCreateGroupFriend(room));
                    mIvTitleRight.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interMucChat(room.getJid(), room.getName(), liveId, liveStationId);
                        }
                    }, 500);
                } else {
                    MyApplication.mRoomKeyLastCreate = "'compatible";
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtil.showErrorNet(mContext);
                MyApplication.mRoomKeyLastCreate = "'compatible";
            }
        });
    }

    /**
     * Click handler for one carousel slide, holding that slide's DeviceInfo and index. Taps less
     * than one second apart are ignored through lastClickTime, which all instances share. A
     * negative gap, from a clock set back, also lets the tap through. Example: after a tap at 5000
     * ms, a tap at 5600 is dropped and one at 6200 passes.
     */
    class intoplayClick implements View.OnClickListener {
        DeviceInfo info;
        int position;

        public intoplayClick(DeviceInfo info,int position) {
            this.info = info;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            currentTime = Calendar.getInstance().getTimeInMillis();
            if ((currentTime - lastClickTime > 1000) || ((currentTime - lastClickTime < 0))) {
                lastClickTime = currentTime;
                // Status 3 or 4 opens the play screen for this index unless the hardware
                // capability array has '2' at index 8; an array of 8 or fewer entries always opens
                // it. Utils.workDev is set to the index either way. Status 2 shows a password
                // error.
                if (info.getStatus() == 3 || info.getStatus() == 4) {
                    if (info.getCapability_Hardware().length <= 8 || info.getCapability_Hardware()[8] != '2') {
                        Intent intent = new Intent(getContext(), DeviceInfoPlayActivity.class);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                    Utils.workDev = position;
                } else if (info.getStatus() == 2) {
                    ToastUtils.showToast("登录密码错误");
                } else {
                    // Device ids containing INEW- only show connection toasts: at status -1 after
                    // 10 or more connect attempts, the failure text, otherwise the connecting
                    // text. Other ids are looked up in MainActivity's ezDeviceMap and acted on
                    // only when found with status 1.
                    if (info.deviceId.contains("INEW-")) {
                        if (info.getStatus() == -1) {
                            if (info.getConnectCount() >= 10)
                                ToastUtils.showToast("连接失败，请检查电源或网络连接");
                            else
                                ToastUtils.showToast("设备连接中。。。。");
                        } else {
                            ToastUtils.showToast("设备连接中。。。。");
                        }
                    } else {
                        EZDeviceInfo ezDeviceInfo = MainActivity.getInstance().ezDeviceMap.get(info.deviceId);
                        if (ezDeviceInfo != null && ezDeviceInfo.getStatus() == 1) {
                            // Without a verify code, the user is asked for one. A confirmed
                            // non-empty code is kept on the DeviceInfo, saved to the database and
                            // used to open the screen. Serials starting with E open the NVR list;
                            // others open the player.
                            if (TextUtils.isEmpty(info.getVerifyCode())) {
                                final RemindDialog4 remindDialog4 = new RemindDialog4(getContext(), "请输入设备验证码");
                                remindDialog4.setTitle("设置设备验证码");
                                remindDialog4.showAllButton();
                                remindDialog4.setOnRemindDialogClickListener(new RemindDialog4.OnRemindDialogClickListener() {
                                    @Override
                                    public void remindDialogClick(String zoneCode, boolean isConfirm) {
                                        AppLog.e("EEEE " + zoneCode);
                                        if (isConfirm && !TextUtils.isEmpty(zoneCode)) {
                                            info.setVerifyCode(zoneCode);
                                            toUpVerifyCode(info, info.deviceId, zoneCode);
                                            remindDialog4.dismiss();
                                            if (ezDeviceInfo.getDeviceSerial().startsWith("E")) {
                                                Intent intent2 = new Intent(getContext(), EZNVRInfoListActivity.class);
                                                intent2.putExtra("deviceSerial", info.deviceId);
                                                intent2.putExtra("verifyCode", info.getVerifyCode());
                                                getContext().startActivity(intent2);
                                            } else {
                                                Intent intent = new Intent(getContext(), EZPlayerActivity.class);
                                                intent.putExtra("deviceSerial", info.deviceId);
                                                intent.putExtra("verifyCode", info.getVerifyCode());
                                                getContext().startActivity(intent);
                                            }
                                        } else {
                                            remindDialog4.dismiss();
                                        }
                                    }
                                });
                                remindDialog4.show();
                            } else {
                                if (ezDeviceInfo.getDeviceSerial().startsWith("E")) {
                                    Intent intent = new Intent(getContext(), EZNVRInfoListActivity.class);
                                    intent.putExtra("deviceSerial", info.deviceId);
                                    intent.putExtra("verifyCode", info.getVerifyCode());
                                    getContext().startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getContext(), EZPlayerActivity.class);
                                    intent.putExtra("deviceSerial", info.deviceId);
                                    intent.putExtra("verifyCode", info.getVerifyCode());
                                    getContext().startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Debounce clock shared by every intoplayClick; currentTime is overwritten on each tap before
     * it is compared.
     */
    private long currentTime = 1001;
    private long lastClickTime = 0;
    /**
     * Online service list from the last reply's online user block, set in showHomeInfo.
     */
    List<HomeSiteInfoBean.VNetworkingBean.OnlineUserBean.OnlineseviceBean> onlinesevice;

    /**
     * Saves a new verify code to the database on ThreadManager's executor; the caller has already
     * updated the DeviceInfo in memory. A null device skips the write.
     */
    private void toUpVerifyCode(DeviceInfo device, String deviceSerial, String verifyCode) {
        ThreadManager.execute(() -> {
            if (device != null) {

                DeviceDao.getInstance().updateDeviceVerifyCode(MainActivity.getInstance().coreManager.getSelf().getUserId(), deviceSerial, verifyCode);
            }
        });
    }

    /**
     * Device info, login and list change events all redraw the carousel through showOnLineDevices,
     * gated like any other call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(DeviceInfoChangeEvent event) {
        showOnLineDevices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloBus(DeviceInfoLoginEvent event) {
        showOnLineDevices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(DeviceListChangeEvent deviceListChangeEvent) {
        showOnLineDevices();
    }

    /**
     * Every service tile known from the last reply except the 更多 tile. showMyServices rebuilds it,
     * and it is passed on as a parcelable list, so HomeNavigationModel must be Parcelable.
     */
    private ArrayList<HomeNavigationModel> allServices = new ArrayList<>();

    private void refresh() {
    }

    /**
     * Throttles msg_ui_update broadcasts to one refresh per second. If more than a second has
     * passed since refreshTime, refresh runs now. Otherwise the timer starts unless it is already
     * counting, and refresh runs when it ends. Example: after a refresh at 0 s, a broadcast at 0.4
     * s starts the timer, which refreshes at 1.4 s; a broadcast at 0.8 s finds it running and is
     * dropped.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.briretia.weichat.action.msg_ui_update")) {

                long currentTime = System.currentTimeMillis();
                long offset = TimeUnit.SECONDS.toMillis(1);
                if (currentTime - refreshTime > offset) {
                    refreshTime = System.currentTimeMillis();
                    refresh();
                } else if (!timerRunning) {
                    timerRunning = true;
                    timer.start();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
