/*
 * Builds the user's "me" page: a profile header, badge counts and rows that open other screens or
 * web pages. When the activity is created it reads the user id and the status bar height. If the
 * fragment is visible, it binds the views and starts two independent requests. One turns the
 * user's service site code into siteId, which the check and publish links append as sid. The other
 * decides whether the easy-call row shows. onResume, returns from the profile editor and a
 * new-friend click event (received between onCreate and onDestroy) refresh the header, the
 * agent-only rows and the badges, using views that initView must already have bound.
 */
package com.briretia.weichat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.DeviceWarnctivity;
import com.talrezo.activity.DeviceInfoListctivity;
import com.talrezo.activity.EasyCallActivity;
import com.talrezo.activity.FileManagementActivity;
import com.talrezo.bean.CallBindUserBean;
import com.talmevex.activity.StreamMediaActivity;
import com.briretia.weichat.R;
import com.briretia.weichat.Reporter;
import com.briretia.weichat.bean.DeviceWarn;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.event.NewFriendMessageClickEvent;
import com.briretia.weichat.bean.station.HomeSiteBycodeBean;
import com.briretia.weichat.course.LocalCourseActivity;
import com.briretia.weichat.db.InternationalizationHelper;
import com.briretia.weichat.db.dao.DeviceWarnDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.db.dao.MyZanDao;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.ui.base.EasyFragment;
import com.briretia.weichat.ui.contacts.NewFriendActivity;
import com.briretia.weichat.ui.contacts.RoomActivity;
import com.briretia.weichat.ui.me.BasicInfoEditActivity;
import com.briretia.weichat.ui.me.DiscoverActivity;
import com.briretia.weichat.ui.me.FriendActivity;
import com.briretia.weichat.ui.me.MyCollection;
import com.briretia.weichat.ui.me.MyIncomeActivity;
import com.briretia.weichat.ui.me.MyOrderActivity;
import com.briretia.weichat.ui.me.SettingActivity;
import com.briretia.weichat.ui.me.SuggestionActivity;
import com.briretia.weichat.ui.publish.SpecialTopicActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.util.AsyncUtils;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.UiUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick switch serves every row registered with this fragment as listener; the avatar uses
 * its own anonymous listener instead.
 */
public class MeFragment extends EasyFragment implements View.OnClickListener{

    protected int inflateLayoutId() {
        return R.layout.fragment_me;
    }

    private RelativeLayout StreamingMediaRl;
    private RelativeLayout rlEasyCall;
    /**
     * Refreshed from the profile on every onResume; 0 hides the management center row and any
     * other value shows it.
     */
    int station_agent;
    private RelativeLayout myManagementCenterRl;
    private RelativeLayout myIncome;
    private RelativeLayout myDevice;
    private RelativeLayout myOrder;
    private RelativeLayout myService;
    private RelativeLayout addressRl;
    private RelativeLayout publishRl;
    private RelativeLayout checkRl;
    private RelativeLayout proposeRl;
    private TextView newFriendTv;
    private TextView mygroupTv;
    private TextView myfriendTv;
    private TextView skyTv;
    private TextView setTv;
    LinearLayout user_ll;
    /**
     * Loaded once in initView; only the time of its first element is compared with the saved
     * warnTime to set the device-warning badge.
     */
    private List<DeviceWarn> allDeviceWarns;
    //标题
    private TextView title;
    //头像、昵称
    private ImageView mAvatarImg;
    private TextView mNickNameTv;
    //账号（手机号）
    private TextView mAccountTv;
    //电话号
    private TextView mPhoneNumTv;
    //登录用户id
    private String mLoginUserId;
    private TextView newNumTv;
    private TextView discoverNumTv;
    private TextView deviceWarnNumTv;
    /**
     * Set by getCallUsers and handed to the easy-call screen as its extra, so it stays null until
     * that request returns.
     */
    private CallBindUserBean callUserData;

    /**
     * Like count from MyZanDao, written to the discover badge when the views are bound.
     */
    private int numCircle;
    //用户等级
    private TextView userLevelTv;
    /**
     * Set to empty at the start of getServiceData and replaced only when the response carries a
     * site; the check and publish links append whatever it holds at click time.
     */
    private String siteId;
    private String code;
    /* 状态栏高度 */
    int zhuantaiHeight;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean gainedVisibility) {
        // Read before the visibility check, so it is set even when no views are built; updateUI
        // and helloEventBus both depend on it.
        mLoginUserId = coreManager.getSelf().getUserId();
        // Has to run before initView, which uses the height for the title margin.
        getStateBar3();
        // Views and network loads happen only when visibility was gained; otherwise the view
        // fields stay null, which updateUI guards against for the header views.
        if (gainedVisibility) {
            initView();
            initDate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and paired with the unregister in onDestroy,
        // so helloEventBus gets events even while the view is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getStateBar3() {
        // Looks up the platform dimension by name; getIdentifier returns 0 when no such resource
        // exists, which the next line maps to a height of 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        zhuantaiHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private void initView() {
        skyTv = (TextView) findViewById(R.id.MySky);
        setTv = (TextView) findViewById(R.id.SettingTv);

        // The moments label comes from a string resource, while the other three labels are looked
        // up by key through InternationalizationHelper.
        skyTv.setText(getString(R.string.my_moments));
        ((TextView) findViewById(R.id.my_collection_tv)).setText(InternationalizationHelper.getString("JX_MyCollection"));
        ((TextView) findViewById(R.id.my_course_tv)).setText(InternationalizationHelper.getString("JX_MyLecture"));
        setTv.setText(InternationalizationHelper.getString("JXSettingVC_Set"));

        findViewById(R.id.meeting_rl).setOnClickListener(this);
        findViewById(R.id.live_rl).setOnClickListener(this);
        findViewById(R.id.douyin_rl).setOnClickListener(this);

        // With the new-UI config flag, these three rows are hidden after their listeners have been
        // attached.
        if (coreManager.getConfig().newUi) {
            findViewById(R.id.meeting_rl).setVisibility(View.GONE);
            findViewById(R.id.live_rl).setVisibility(View.GONE);
            findViewById(R.id.douyin_rl).setVisibility(View.GONE);
        }

        findViewById(R.id.my_space_rl).setOnClickListener(this);
        findViewById(R.id.my_collection_rl).setOnClickListener(this);
        findViewById(R.id.local_course_rl).setOnClickListener(this);
        findViewById(R.id.my_income).setOnClickListener(this);
        findViewById(R.id.setting_rl).setOnClickListener(this);
        findViewById(R.id.my_device_warn).setOnClickListener(this);
        findViewById(R.id.my_file_rl).setOnClickListener(this);
        StreamingMediaRl = (RelativeLayout) findViewById(R.id.my_streaming_media_rl);
        rlEasyCall = (RelativeLayout) findViewById(R.id.my_easycall);
        myManagementCenterRl = (RelativeLayout) findViewById(R.id.my_management_center_rl);
        myManagementCenterRl.setOnClickListener(this);
        rlEasyCall.setOnClickListener(this);
        StreamingMediaRl.setOnClickListener(this);
        user_ll = (LinearLayout) findViewById(R.id.user_ll);
        user_ll.setOnClickListener(this);


        mAvatarImg = (ImageView) findViewById(R.id.avatar_img);
        mNickNameTv = (TextView) findViewById(R.id.nick_name_tv);
        // Uses request code 1, the same as the user_ll row, so onActivityResult refreshes the
        // header after either one returns.
        mAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), BasicInfoEditActivity.class), 1);
            }
        });
        title = (TextView) findViewById(R.id.title);
        // The cast requires the title's parent to be a LinearLayout; the margin places the title
        // below the status bar plus 10 pixels.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        layoutParams.topMargin = zhuantaiHeight+10;
        title.setLayoutParams(layoutParams);
        mAccountTv = (TextView) findViewById(R.id.account_tv);

        myIncome = (RelativeLayout) findViewById(R.id.my_income);
        checkRl = (RelativeLayout) findViewById(R.id.check_rl);
        publishRl = (RelativeLayout) findViewById(R.id.publish_rl);
        myService = (RelativeLayout) findViewById(R.id.my_service);
        myOrder = (RelativeLayout) findViewById(R.id.my_order);
        myDevice = (RelativeLayout) findViewById(R.id.my_device);
        addressRl = (RelativeLayout) findViewById(R.id.address_rl);
        proposeRl = (RelativeLayout) findViewById(R.id.propose_rl);

        newFriendTv = (TextView) findViewById(R.id.new_friend_tv);
        mygroupTv = (TextView) findViewById(R.id.mygroup_tv);
        myfriendTv = (TextView) findViewById(R.id.myfriend_tv);
        newNumTv = (TextView) findViewById(R.id.new_num_tv);
        discoverNumTv = (TextView) findViewById(R.id.discover_num_tv);
        deviceWarnNumTv = (TextView) findViewById(R.id.device_warn_num_tv);

        // Contact id 10001 holds this user's new-friend notification entry, and its unread number
        // seeds the new-friend badge.
        Friend friend = FriendDao.getInstance().getFriend(mLoginUserId, "10001");
        UiUtils.updateNum(newNumTv, friend.getUnReadNum());
        numCircle = MyZanDao.getInstance().getZanSize(coreManager.getSelf().getUserId());
        UiUtils.updateNum(discoverNumTv, numCircle);
        allDeviceWarns = DeviceWarnDao.getInstance().getAllDeviceWarns(coreManager.getSelf().getUserId());
        CommonSp commonSp = new CommonSp(getContext(), "warnTime");
        // The badge shows 1 when the first stored warning is later than the "time" value saved in
        // warnTime (default "0"), else 0. Example: saved 1000 and first warning 1500 gives 1. The
        // size check comes first, so an empty list never reaches get(0).
        if (allDeviceWarns.size() > 0 && allDeviceWarns.get(0).getTime() > Long.parseLong(commonSp.getValue("time", "0"))) {
            UiUtils.updateNum(deviceWarnNumTv, 1);
        } else {
            UiUtils.updateNum(deviceWarnNumTv, 0);
        }
        newFriendTv.setOnClickListener(this);
        mygroupTv.setOnClickListener(this);
        myfriendTv.setOnClickListener(this);

        myDevice.setOnClickListener(this);
        myIncome.setOnClickListener(this);
        checkRl.setOnClickListener(this);
        publishRl.setOnClickListener(this);
        myService.setOnClickListener(this);
        myOrder.setOnClickListener(this);
        addressRl.setOnClickListener(this);
        proposeRl.setOnClickListener(this);
        initTitleBackground();
    }

    /**
     * 装载数据
     */
    private void initDate() {
        // Both requests start at once, and their responses may arrive in either order.
        getServiceData();
        getCallUsers();
    }

    /**
     * 获取服务中心信息，主要是站点id
     */
    private void getServiceData() {
        //调用首页获取站点信息接口
        DialogHelper.showDefaulteMessageProgressDialog(getActivity());
        // Cleared before the request so a missing site in the response leaves it empty rather than
        // holding an older id.
        siteId = "";
        code = coreManager.getSelf().getServiceSiteCode();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("code", code);
        HttpUtils.get().url(coreManager.getConfig().GETSITEBYCODE)
                .params(params)
                .build()
                .execute(new BaseCallback<HomeSiteBycodeBean>(HomeSiteBycodeBean.class) {
                    @Override
                    public void onResponse(ObjectResult<HomeSiteBycodeBean> result) {
                        // The progress dialog opened above is closed on both success and error.
                        DialogHelper.dismissProgressDialog();
                        if (result.getData() != null && result.getData().getSite() != null) {
                            HomeSiteBycodeBean.SiteBean bean = result.getData().getSite();

                            siteId = bean.getId();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        AppLog.e("EEE" + e.getMessage());
                    }
                });
    }

    private void getCallUsers() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get()
                .url(coreManager.getConfig().GETCALLUSERS)
                .params(params)
                .build()
                .execute(new BaseCallback<CallBindUserBean>(CallBindUserBean.class) {
                    @Override
                    public void onResponse(ObjectResult<CallBindUserBean> result) {
                        callUserData = result.getData();
                        // The agent id is turned into a string before the comparison. The row
                        // shows only when data exists and that agent is someone other than the
                        // current user. A null result hides it.
                        if (callUserData != null && !coreManager.getSelf().getUserId().equals(callUserData.getAgentId() + "")) {
                            rlEasyCall.setVisibility(View.VISIBLE);
                        } else {
                            rlEasyCall.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On error the easy-call row keeps whatever visibility it already had.
                        AppLog.e("EEE" + e.getMessage());
                    }
                });
    }

    public void onClick(View v) {
        // Shared by the cases that need to add extras; the other cases build their Intent inline.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.my_collection_rl://我的收藏
                startActivity(new Intent(getActivity(), MyCollection.class));
                break;
            case R.id.local_course_rl:
                startActivity(new Intent(getActivity(), LocalCourseActivity.class));
                break;
            case R.id.setting_rl://设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.mygroup_tv://加载群组
                RoomActivity.start(requireContext());
                break;
            case R.id.myfriend_tv://我的好友
                startActivity(new Intent(getActivity(), FriendActivity.class));
                break;
            case R.id.new_friend_tv:
                startActivity(new Intent(getActivity(), NewFriendActivity.class));
                break;
            case R.id.my_income:
                startActivity(new Intent(getActivity(), MyIncomeActivity.class));
                break;
            //我的地址
            case R.id.address_rl:
                intent = new Intent(getContext(), CustomWebViewActivity.class);
                String uid_address = coreManager.getSelf().getUserId();
                // The address link always sends sid=0, whereas the check and publish links send
                // the current siteId.
                intent.putExtra("url", coreManager.getConfig().H5_MY_ADDRESS + "uid=" + uid_address + "&sid=0");
                startActivity(intent);
                break;
            //投诉建议
            case R.id.propose_rl:
                intent = new Intent(getActivity(), SuggestionActivity.class);
                startActivity(intent);
                break;
            //我的点检
            case R.id.check_rl:
                intent = new Intent(getContext(), CustomWebViewActivity.class);
                String uid_check = coreManager.getSelf().getUserId();
                // Example: uid 42 and siteId s7 produce H5_MY_CHECK followed by uid=42&sid=s7; the
                // base URL is used exactly as configured.
                intent.putExtra("url", coreManager.getConfig().H5_MY_CHECK + "uid=" + uid_check + "&sid=" + siteId);
                startActivity(intent);
                break;
            //我的发布
            case R.id.publish_rl:
                intent = new Intent(getContext(), CustomWebViewActivity.class);
                String uid_pulish = coreManager.getSelf().getUserId();
                intent.putExtra("url", coreManager.getConfig().H5_MY_PUBLISH + "uid=" + uid_pulish + "&sid=" + siteId);
                startActivity(intent);
                break;
            case R.id.my_device:
                startActivity(new Intent(getActivity(), DeviceInfoListctivity.class));
                break;
            case R.id.my_space_rl:
                startActivity(new Intent(getActivity(), DiscoverActivity.class));
                break;
            case R.id.my_streaming_media_rl:
                intent = new Intent(getContext(), StreamMediaActivity.class);
                startActivity(intent);
                break;
            case R.id.my_easycall:
                intent = new Intent(getContext(), EasyCallActivity.class);
                // getCallUsers makes this row visible only after receiving binding data, which is
                // the object passed here.
                intent.putExtra("extra", callUserData);
                startActivity(intent);
                break;
            case R.id.my_device_warn:
                startActivity(new Intent(getContext(), DeviceWarnctivity.class));
                break;
            case R.id.user_ll:
                // Same request code as the avatar listener, which triggers the header refresh on
                // return.
                startActivityForResult(new Intent(getActivity(), BasicInfoEditActivity.class), 1);
                break;
            case R.id.my_service:
                break;
            case R.id.my_file_rl:
                startActivity(new Intent(getContext(), FileManagementActivity.class));
                break;
            case R.id.my_order:
                // Opens the order screen through the activity's own static start helper.
                MyOrderActivity.start(getActivity());
                break;
            case R.id.my_management_center_rl:
                startActivity(new Intent(getContext(), SpecialTopicActivity.class));
                break;
        }
    }


    /**
     * Badge setters for callers outside this fragment; they write to text views that only exist
     * once initView has run.
     */
    public void showNum(int num) {
        UiUtils.updateNum(newNumTv, num);
    }

    public void showDiscoveryNum(int num) {
        UiUtils.updateNum(discoverNumTv, num);
    }

    public void showDeviceNum(int num) {
        UiUtils.updateNum(deviceWarnNumTv, num);
    }

    /**
     * 重新加载数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either condition triggers a refresh. Any RESULT_OK counts, even for other request
        // codes, and so does any return from request 1 whatever its result.
        if (requestCode == 1 || resultCode == Activity.RESULT_OK) {
            updateUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
        // For station_agent 2 the management center shows, but updateUI hides income, check and
        // publish because it tests for exactly 1.
        station_agent = coreManager.getSelf().getStation_agent();
        if (station_agent == 0) {
            myManagementCenterRl.setVisibility(View.GONE);
        } else {
            myManagementCenterRl.setVisibility(View.VISIBLE);
        }

    }

    private void updateUI() {
        // Null checks cover the case where onActivityCreated skipped initView because the fragment
        // was not visible.
        if (mAvatarImg != null) {
            AvatarHelper.getInstance().displayAvatar(mLoginUserId, mAvatarImg, true);
        }
        if (mNickNameTv != null) {
            mNickNameTv.setText(coreManager.getSelf().getNickName());
        }

        if (mAccountTv != null) {
            String phoneNumber = coreManager.getSelf().getTelephone();
            // The saved area code (key areCode, -1 if absent) is turned into text, and a telephone
            // that begins with it loses that prefix. Example: code 86 and 8612345678901 display as
            // 12345678901.
            String preAreaCode = String.valueOf(PreferenceUtils.getInt(getContext(), "areCode", -1));
            if (phoneNumber.startsWith(preAreaCode)) {
                phoneNumber = phoneNumber.substring(preAreaCode.length());
            }
            mAccountTv.setText(phoneNumber);
        }

        // The friend count is queried off the main thread. On failure it is reported, and a toast
        // is posted to the UI thread only while the fragment is still attached to an activity.
        AsyncUtils.doAsync(MeFragment.this, t -> {
            Reporter.post("获取好友数量失败，", t);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> ToastUtil.showToast(requireContext(), R.string.tip_me_query_friend_failed));
            }
        }, c -> {
            FriendDao.getInstance().getFriendsCount(coreManager.getSelf().getUserId());
            c.uiThread(r -> {
            });
        });

        // Group count query, with the same failure reporting and toast as the friend count above.
        AsyncUtils.doAsync(MeFragment.this, t -> {
            Reporter.post("获取群组数量失败，", t);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> ToastUtil.showToast(requireContext(), R.string.tip_me_query_friend_failed));
            }
        }, c -> {
            FriendDao.getInstance().getGroupsCount(coreManager.getSelf().getUserId());
            c.uiThread(r -> {
            });
        });
        // Income, check and publish rows show only for station_agent exactly 1; every other value
        // hides all three.
        if (coreManager.getSelf().getStation_agent() == 1) {
            myIncome.setVisibility(View.VISIBLE);
            checkRl.setVisibility(View.VISIBLE);
            publishRl.setVisibility(View.VISIBLE);
        } else {
            myIncome.setVisibility(View.GONE);
            checkRl.setVisibility(View.GONE);
            publishRl.setVisibility(View.GONE);
        }
    }

    /**
     * Delivered on the main thread, so this handler may change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(NewFriendMessageClickEvent event) {
        // A null event is ignored.
        if (event == null) {
            return;
        }
        // Looks up the same 10001 entry that initView used for the badge, and returns early if it
        // is missing.
        Friend friend = FriendDao.getInstance().getFriend(mLoginUserId, "10001");
        if (friend == null) {
            return;
        }
        // Hides the badge view instead of updating its count, then zeroes the unread number on the
        // loaded Friend object.
        newNumTv.setVisibility(View.GONE);
        friend.setUnReadNum(0);
    }

    private void initTitleBackground() {
    }

}
