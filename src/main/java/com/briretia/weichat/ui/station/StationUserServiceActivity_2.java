/*
 * Shows one service site, passed in as the "SiteBycodeBean" intent extra, with its name, active
 * member count and description, above a paged, pull-to-refresh list of the site's users. onCreate
 * starts several independent requests: the label catalogue, the first user page, the site's group
 * room and the current user's auth status. Their callbacks fill fields (list2, mList,
 * roomID/roomName/friend, IsAuth) that click handlers and the adapter read later. Each row's role
 * tag is built from the user's labels for this site, their villager-auth set and local overrides
 * in map; only the site's agenter can tap it to open the auth or label dialogs. The phone icon
 * fetches a number and opens the dialer only after several membership checks pass.
 */
package com.briretia.weichat.ui.station;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.message.MucRoom;
import com.briretia.weichat.bean.station.AllLableBean;
import com.briretia.weichat.bean.station.IsAuthBean;
import com.briretia.weichat.bean.station.PhoneBean;
import com.briretia.weichat.bean.station.SiteBycodeBean;
import com.briretia.weichat.bean.station.UpdateLableBean;
import com.briretia.weichat.broadcast.MsgBroadcast;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.message.MucChatActivity;
import com.briretia.weichat.ui.other.BasicInfoActivity;
import com.briretia.weichat.util.PermissionUtil;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.view.RemindDialog2;
import com.briretia.weichat.view.RemindDialog3;
import com.briretia.weichat.view.StationSetPopWindow;
import com.briretia.weichat.xmpp.XmppConnectionManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 服务站点界面
 */
public class StationUserServiceActivity_2 extends BaseActivity implements View.OnClickListener {

    TextView iscode_tv;
    TextView loadFragment;
    TextView station_nametext_tv;
    TextView user_num_tv;
    TextView station_name_tv;
    TextView descriptionTv;
    LinearLayout station_ll;
    TextView load_fragment;
    /**
     * Site record from the launching intent; initView, getRoom and the settings screen all read
     * it.
     */
    SiteBycodeBean bean;
    PullToRefreshListView pullist;
    /**
     * Zero-based page sent to the server: pull-down resets it to 0, pull-up increments it, and a
     * failed request rolls it back.
     */
    int pageIndex = 0;
    StationUserAdapter adapter;
    RemindDialog2 dialog2;
    RemindDialog3 dialog;
    /**
     * The same list instance is handed to StationUserAdapter, so adding to or clearing it plus
     * notifyDataSetChanged is what refreshes the rows.
     */
    List<User> mList = new ArrayList<>();
    /**
     * code identifies this site in every request; agenterId is compared with the current user id
     * to decide who gets the management features.
     */
    String code, agenterId;
    /**
     * Stays false until the ISAUTH request returns result code 1; the phone icon refuses to call
     * while it is false.
     */
    boolean IsAuth;
    /**
     * Local database record of the site's group room, looked up once getRoom succeeds; its unread
     * count decides whether unread-reset broadcasts are sent.
     */
    Friend friend;
    /**
     * roomID is the room JID returned by GETROOM and is passed to MucChatActivity as its "userId";
     * both stay null until that request succeeds.
     */
    String roomID, roomName;
    private static final int REQUEST_CODE = 0;
    /**
     * Maps each runtime permission to its rationale string resource; only the keys are passed to
     * PermissionUtil.
     */
    private final Map<String, Integer> permissionsMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_user_service);
        // Paired with the unregister in onDestroy; helloEventBus is the @Subscribe method that
        // lets this registration succeed.
        EventBus.getDefault().register(this);
        permissionsMap.put(Manifest.permission.CALL_PHONE, R.string.permission_phone);
        bean = (SiteBycodeBean) getIntent().getSerializableExtra("SiteBycodeBean");
        code = bean.getCode();
        if (bean != null) {
            // Concatenating with an empty string turns the id into text, so it can be compared
            // with getUserId() through equals.
            agenterId = bean.getAgenterId() + "";
        }
        initDate();
        initActionBar();
        initView();
        requestData();
        requestPermissions();
        getRoom();
        IsAuth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        station_ll = (LinearLayout) findViewById(R.id.station_ll);
        load_fragment = (TextView) findViewById(R.id.load_fragment);
        iscode_tv = (TextView) findViewById(R.id.iscode_tv);
        station_nametext_tv = (TextView) findViewById(R.id.station_nametext_tv);
        user_num_tv = (TextView) findViewById(R.id.user_num_tv);
        station_name_tv = (TextView) findViewById(R.id.station_name_tv);
        descriptionTv = (TextView) findViewById(R.id.description_tv);
        if (bean != null) {
            station_nametext_tv.setText(bean.getName() + "");
            // Label reads "active people:" followed by the site's member count.
            user_num_tv.setText("活跃人数:" + bean.getPeopleNum());
            station_name_tv.setText(bean.getName() + "");
            descriptionTv.setText(bean.getDescription());
        }

        // If the current user's own site is this one, the button is blank and unselected;
        // otherwise it reads "进入" (enter) and is selected. onClick repeats the same test to choose
        // between opening the group chat and switching site.
        if (code.equals(coreManager.getSelf().getServiceSiteCode())) {
            iscode_tv.setText("");
            iscode_tv.setSelected(false);
        } else {
            iscode_tv.setText("进入");
            iscode_tv.setSelected(true);
        }

        pullist = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        loadFragment = (TextView) findViewById(R.id.load_fragment);
        station_name_tv.setOnClickListener(this);
        iscode_tv.setOnClickListener(this);
        station_ll.setOnClickListener(this);
        adapter = new StationUserAdapter(this, mList);
        pullist.setAdapter(adapter);
        pullist.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击跳转个人详情
                Intent intent = new Intent(mContext, BasicInfoActivity.class);
                // id is used instead of position because getItemId returns the row's index in
                // mList, while position counts any header views the list adds.
                intent.putExtra("userId", mList.get((int) id).getUserId());
                startActivity(intent);
            }
        });

        pullist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying before the request removes the old rows at once; with
                // pageIndex back at 0, setDate rebuilds the list from the first page.
                mList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 0;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request so it asks for the next page; onError decrements
                // it again so the next pull-up retries that page.
                pageIndex++;
                requestData();
            }
        });
    }

    private void initActionBar() {
        // The title bar comes from the layout's own views, so the support action bar is hidden.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);

        mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        mIvTitleRight.setImageResource(R.drawable.chat_more);
        mIvTitleRight.setOnClickListener(this);
        // The "more" button that opens the site settings popup is shown only to the site's
        // agenter.
        if (agenterId.equals(coreManager.getSelf().getUserId())) {
            mIvTitleRight.setVisibility(View.VISIBLE);
        } else {
            mIvTitleRight.setVisibility(View.GONE);
        }
    }

    private boolean requestPermissions() {
        // Passes the keys of permissionsMap, here only CALL_PHONE, under REQUEST_CODE.
        return PermissionUtil.requestPermissions(this, REQUEST_CODE, permissionsMap.keySet().toArray(new String[0]));
    }

    private void setDate(List<User> data) {
        // Appends one page and then chooses between list and placeholder from the total size. For
        // example, an empty first page hides the list and shows load_fragment, while an empty
        // later page leaves the earlier rows on screen. notifyDataSetChanged runs only in the
        // non-empty branch; the empty case was already notified by the pull-down handler.
        if (data != null) {
            if (data.size() > 0) {
                pullist.setVisibility(View.VISIBLE);
            }
            mList.addAll(data);
        }
        if (mList.size() < 1) {
            pullist.setVisibility(View.GONE);
            load_fragment.setVisibility(View.VISIBLE);
        } else {
            load_fragment.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    private void initDate() {
        // Loads the full label catalogue into list2 for the label dialog; on failure list2 stays
        // empty and showWindow does nothing.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", CoreManager.requireSelfStatus(this).accessToken);

        HttpUtils.get().url(coreManager.getConfig().GETUSERBYID)
                .params(map)
                .build()
                .execute(new ListCallback<AllLableBean>(AllLableBean.class) {
                    @Override
                    public void onResponse(ArrayResult<AllLableBean> result) {
                        if (result.getResultCode() == 1) {
                            list2.addAll(result.getData());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });

    }

    /**
     * 刷新数据
     */
    private void requestData() {
        Map<String, String> map = new HashMap<>();
        // Requests 20 users per page of this site for the current pageIndex.
        map.put("code", code);
        map.put("pageIndex", pageIndex + "");
        map.put("pageSize", "20");
        map.put("access_token", CoreManager.requireSelfStatus(this).accessToken);

        HttpUtils.get().url(coreManager.getConfig().USERBYSERVICESITE)
                .params(map)
                .build()
                .execute(new ListCallback<User>(User.class) {
                    @Override
                    public void onResponse(ArrayResult<User> result) {
                        // The refresh spinner is stopped before the result code is checked, so it
                        // also stops when the server reports a failure.
                        pullist.onRefreshComplete();
                        if (result.getResultCode() == 1) {
                            setDate(result.getData());
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The guard keeps pageIndex from going below 0 when the first page fails.
                        if (pageIndex > 0) pageIndex--;
                        pullist.onRefreshComplete();
                    }
                });

    }

    /**
     * 是否认证
     */
    private void IsAuth() {
        // Asks whether the current user is authenticated for this site; the answer is stored in
        // the IsAuth field, which shares this method's name.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.requireSelfStatus(this).accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        params.put("code", code);
        HttpUtils.get().url(coreManager.getConfig().ISAUTH)
                .params(params)
                .build()
                .execute(new BaseCallback<IsAuthBean>(IsAuthBean.class) {
                    @Override
                    public void onResponse(ObjectResult<IsAuthBean> result) {
                        if (result.getResultCode() == 1) {
                            IsAuth = result.getData().isResult();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEE " + e.toString());
                    }
                });
    }

    /**
     * 获取群聊
     */
    private void getRoom() {
        Map<String, String> params = new HashMap<>();
        // The room id comes from the site record; the JID and nickname in the answer are what
        // MucChatActivity is opened with.
        params.put("roomId", bean.getRoomId());
        params.put("access_token", CoreManager.requireSelfStatus(this).accessToken);
        HttpUtils.get().url(coreManager.getConfig().GETROOM)
                .params(params)
                .build()
                .execute(new BaseCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onResponse(ObjectResult<MucRoom> result) {
                        if (result.getResultCode() == 1) {
                            roomID = result.getData().getJid();
                            roomName = result.getData().getNickName();
                            // The local room record is keyed by the current user id and the room
                            // JID, so it exists only if the room is already stored on this device.
                            friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), roomID);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEE");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iscode_tv:

                // A member of this site opens the site's group chat; anyone else is sent to
                // MainActivity with the site posted on EventBus, and this screen closes.
                if (code.equals(coreManager.getSelf().getServiceSiteCode())){
                    // This local variable hides the field friend; the unread check below reaches
                    // the field explicitly through this.friend.
                    Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), roomID);
                    AppLog.e("EEEE " + roomID);
                    // Returns without feedback while the room is unknown locally or getRoom has
                    // not finished.
                    if (friend == null) {
                        return;
                    }
                    // 状态 0、1 视为连接中，2 为已连接
                    if (XmppConnectionManager.mXMPPCurrentState == 0 || XmppConnectionManager.mXMPPCurrentState == 1) {
                        Toast.makeText(this, R.string.tip_xmpp_connecting, Toast.LENGTH_SHORT).show();
                    } else if (XmppConnectionManager.mXMPPCurrentState == 2) {
                        Intent intent = new Intent(this, MucChatActivity.class);
                        intent.putExtra("userId", roomID);
                        intent.putExtra("nickName", roomName);
                        intent.putExtra("isGroupChat", true);
                        startActivity(intent);

                        // Reset and UI-update broadcasts go out only when the cached room record
                        // shows unread messages.
                        if (this.friend != null && this.friend.getUnReadNum() > 0) {
                            // 如果存在未读消息，设置已读
                            MsgBroadcast.broadcastMsgNumReset(this);
                            MsgBroadcast.broadcastMsgUiUpdate(this);
                        }
                    } else {
                        Toast.makeText(this, R.string.tip_xmpp_offline, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // "tapy" = 1 is read by MainActivity. A non-sticky EventBus post reaches only
                    // subscribers registered at that moment, so the site is posted after
                    // startActivity and before finish.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("tapy", 1);
                    startActivity(intent);
                    EventBus.getDefault().post(bean);
                    finish();
                }


                break;

            case R.id.iv_title_left:
                finish();
                break;

            case R.id.iv_title_right:
                // Passing this as the popup's click listener sends its item clicks, such as
                // ll_item_local, back into this same switch.
                mStationSettingPopWindow = new StationSetPopWindow(this, this, coreManager);
                mStationSettingPopWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                // Width is measured first so the x offset can be computed. Example: a 300 px popup
                // on a 100 px anchor gives -(300 - 50 - 40) = -210, which puts the popup's right
                // edge 40 px to the right of the anchor's centre.
                mStationSettingPopWindow.showAsDropDown(v, -(mStationSettingPopWindow.getContentView().getMeasuredWidth() - v.getWidth() / 2 - 40), 0);
                break;

            case R.id.ll_item_local:
                // Depends on the popup created in the iv_title_right case, which is the only place
                // that shows this item.
                mStationSettingPopWindow.dismiss();

                Intent intent = new Intent(StationUserServiceActivity_2.this, StationSetActivity.class);
                intent.putExtra("code", code);
                intent.putExtra("name", bean.getName() + "");
                startActivity(intent);
                break;

            case R.id.station_ll:
                // Unlike the iscode_tv path, tapping the site header opens the group chat without
                // the site-membership check; it only needs the room in the local database.
                Friend friend1 = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), roomID);


                if (friend1 == null) {
                    return;
                }
                if (XmppConnectionManager.mXMPPCurrentState == 0 || XmppConnectionManager.mXMPPCurrentState == 1) {
                    Toast.makeText(this, R.string.tip_xmpp_connecting, Toast.LENGTH_SHORT).show();
                } else if (XmppConnectionManager.mXMPPCurrentState == 2) {
                    Intent intent2 = new Intent(this, MucChatActivity.class);
                    intent2.putExtra("userId", roomID);
                    intent2.putExtra("nickName", roomName);
                    intent2.putExtra("isGroupChat", true);
                    startActivity(intent2);

                    // friend here is the field filled by getRoom, not friend1.
                    if (friend != null && friend.getUnReadNum() > 0) {
                        // 如果存在未读消息，设置已读
                        MsgBroadcast.broadcastMsgNumReset(this);
                        MsgBroadcast.broadcastMsgUiUpdate(this);
                    }
                } else {
                    Toast.makeText(this, R.string.tip_xmpp_offline, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.station_name_tv:
                lines++;
                if (lines % 2 == 1) {
                    descriptionTv.setMaxLines(1000);
                    LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) descriptionTv.getLayoutParams();
                    para.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    descriptionTv.setLayoutParams(para);
                } else {
                    descriptionTv.setMaxLines(1);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 认证窗口
     */
    private void showExamineWindow(User bean) {
        // Shows the user's nickname, id card and phone for review; confirming calls
        // setVillagerAuth, which acts on the row stored in indext by the role tag click.
        dialog2 = new RemindDialog2(this);
        dialog2.setNameValue(bean.getNickName());
        dialog2.setNuberValue(bean.getIdcard());
        dialog2.setPhoneValue(bean.getPhone());
        dialog2.setTitle(bean.getNickName());

        //点击确认
        dialog2.setOnRemindDialogClickListener(new RemindDialog2.OnRemindDialogClickListener() {
            @Override
            public void remindDialogClick(boolean confirm) {
                if (confirm)
                    setVillagerAuth();
            }
        });
        dialog2.setCanceledOnTouchOutside(true);
        dialog2.show();
    }

    /**
     * 展示标签窗口 list2
     */
    private void showWindow() {
        // Nothing is shown until initDate has filled list2. Touching outside does not close this
        // dialog, so it ends only through its own buttons.
        if (list2.size() == 0) return;
        dialog = new RemindDialog3(this, list2);
        dialog.setOnRemindDialogClickListener(new RemindDialog3.OnRemindDialogClickListener() {
            @Override
            public void remindDialogClick(boolean confrim, int position) {
                if (confrim) getList();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 设置用户认证
     */
    private void setVillagerAuth() {
        Map<String, String> params = new HashMap<>();
        // Authorises the user in row indext for this site; this needs a role tag to have been
        // tapped first, because indext starts at -1.
        params.put("toUserId", mList.get(indext).getUserId());
        params.put("code", code);
        params.put("access_token", CoreManager.requireSelfStatus(this).accessToken);
        HttpUtils.get().url(coreManager.getConfig().VILLAGGERAUTH)
                .params(params)
                .build()
                .execute(new BaseCallback<UpdateLableBean>(UpdateLableBean.class) {
                    @Override
                    public void onResponse(ObjectResult<UpdateLableBean> result) {
                        if (result.getResultCode() == 1) {
                            if (result.getResultCode() == 1) {
                                // The "备注" marker makes getView show "待备注" to the agenter and add
                                // this site to the user's villager set, so the next tap on that
                                // row opens the label dialog.
                                map.put(indext, "备注");
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a failing result code the server's message is shown as a toast.
                            Toast.makeText(StationUserServiceActivity_2.this, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEE " + e.getMessage());
                    }
                });
    }

    /**
     * 添加标签
     */
    private void getList() {
        // Copies the dialog's selected ids and names into the field lists before updateLable sends
        // them; the lists are cleared first so an earlier selection is not carried over.
        if (dialog != null&&dialog.getAdapter()!=null) {
            selectList.clear();
            selectNameList.clear();
            selectList.addAll(dialog.getAdapter().getSelectedItem());
            selectNameList.addAll(dialog.getAdapter().getSelectedItemName());

            updateLable();
        }
    }

    /**
     * 设置标签
     */
    private void updateLable() {
        Map<String, String> params = new HashMap<>();
        params.put("toUserId", mList.get(indext).getUserId());
        params.put("serviceSiteCode", code);
        // The ArrayList text form loses its brackets: [3, 7] becomes "3, 7", separated by a comma
        // and a space.
        params.put("list", selectList.toString().replace("[", "").replace("]", ""));
        params.put("access_token", CoreManager.requireSelfStatus(this).accessToken);
        HttpUtils.get().url(coreManager.getConfig().UPDATElABLE)
                .params(params)
                .build()
                .execute(new ListCallback<UpdateLableBean>(UpdateLableBean.class) {
                    @Override
                    public void onResponse(ArrayResult<UpdateLableBean> result) {
                        if (result.getResultCode()==1) {
                            // The selected names are stored in the same form, for example "A, B",
                            // and getView shows them as this row's role text.
                            map.put(indext, selectNameList.toString().replace("[", "").replace("]", ""));
                        }

                        // Rows are redrawn whatever the result code; a failure leaves map
                        // unchanged.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    private StationSetPopWindow mStationSettingPopWindow;
    private ImageView mIvTitleRight;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(String message) {

    }

    /**
     * Caches one row's views in the row's tag so that recycled rows skip findViewById.
     */
    private class MyViewHoudler {
        CircleImageView avatar_img;
        TextView nick_name_tv, role_tv;
        ImageView phone_iv;

        private MyViewHoudler(View view) {
            avatar_img = (CircleImageView) view.findViewById(R.id.avatar_img);
            nick_name_tv = (TextView) view.findViewById(R.id.nick_name_tv);
            role_tv = (TextView) view.findViewById(R.id.role_tv);
            phone_iv = (ImageView) view.findViewById(R.id.phone_iv);
        }
    }

    public class StationUserAdapter extends BaseAdapter {

        Context context;
        List<User> list;
        /**
         * Holds the holder of the row bound most recently; the click listeners capture bean and
         * position instead, so reusing this field does not affect them.
         */
        MyViewHoudler viewHoudler;

        private StationUserAdapter(Context context, List<User> list) {
            this.context = context;
            this.list = list;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The labels shown come only from siteLable entries whose code equals this site's
            // code; each name gets a leading space, so two labels give " A B". sb stays null when
            // the user has no label entries at all.
            final User bean = list.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_station_user, parent, false);
                viewHoudler = new MyViewHoudler(convertView);
                convertView.setTag(viewHoudler);
            } else {
                viewHoudler = (MyViewHoudler) convertView.getTag();
            }

            viewHoudler.nick_name_tv.setText(bean.getNickName());
            StringBuffer sb = null;
            if (bean.getSiteLable() != null) {

                sb = new StringBuffer();
                for (int i = 0; i < bean.getSiteLable().size(); i++) {
                    if (bean.getSiteLable().get(i).getCode() != null)
                        if (code.equals(bean.getSiteLable().get(i).getCode()))
                            if (bean.getSiteLable().get(i).getLables() != null)
                                for (int j = 0; j < bean.getSiteLable().get(i).getLables().size(); j++)
                                    sb.append(" " + bean.getSiteLable().get(i).getLables().get(j).getLableName());

                }

            }

            // A user authorised for this site shows their labels if any. Otherwise the tag shows
            // "待备注" to the agenter and is hidden from others. A user not yet authorised shows
            // "待审核" (pending review). Local overrides in map are applied afterwards and take
            // priority.
            viewHoudler.role_tv.setVisibility(View.VISIBLE);
            viewHoudler.role_tv.setSelected(true);

            if (bean.getVillagerAuthSet() != null && bean.getVillagerAuthSet().contains(code)) {
                if (sb != null && !TextUtils.isEmpty(sb.toString())) {
                    viewHoudler.role_tv.setText(sb);
                    viewHoudler.role_tv.setSelected(true);
                } else if (agenterId.equals(coreManager.getSelf().getUserId())) {
                    viewHoudler.role_tv.setText("待备注");
                    viewHoudler.role_tv.setSelected(false);
                } else {
                    viewHoudler.role_tv.setVisibility(View.GONE);
                }
            } else {
                viewHoudler.role_tv.setText("待审核");
                viewHoudler.role_tv.setSelected(false);
            }

            // map is keyed by row position. It holds either the "备注" marker left by
            // setVillagerAuth or the joined label names from updateLable.
            if (!TextUtils.isEmpty(map.get(position))) {
                if (map.get(position).equals("备注")) {
                    if (agenterId.equals(coreManager.getSelf().getUserId())) {
                        viewHoudler.role_tv.setText("待备注");
                        viewHoudler.role_tv.setSelected(false);
                    } else {
                        viewHoudler.role_tv.setVisibility(View.GONE);
                    }

                    // Records the new authorisation locally, so the tag's click handler offers the
                    // label dialog without a reload; this happens only when the user had no
                    // villager set yet.
                    if (bean.getVillagerAuthSet() == null) {
                        List<String> list = new ArrayList<>();
                        list.add(code);
                        bean.setVillagerAuthSet(list);
                    }

                } else viewHoudler.role_tv.setText(map.get(position));

                // Every override ends selected, including the "待备注" text set just above.
                viewHoudler.role_tv.setSelected(true);
            }

            // Tapping the tag stores this row in indext; only the agenter gets a dialog, the label
            // window for authorised users and the review window for the rest.
            viewHoudler.role_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    indext = position;
                    if (agenterId.equals(coreManager.getSelf().getUserId())) {
                        if (bean.getVillagerAuthSet() != null && bean.getVillagerAuthSet().contains(code)) {
                            showWindow();
                        } else {
                            showExamineWindow(bean);
                        }

                    }

                }
            });
            // Loaded with the application context; the default avatar is shown while loading and
            // on error, and dontAnimate skips Glide's fade.
            Glide.with(MyApplication.getContext())
                    .load(AvatarHelper.getAvatarUrl(bean.getUserId(), true))
                    .placeholder(R.drawable.avatar_normal)
                    .dontAnimate()
                    .error(R.drawable.avatar_normal)
                    .into(viewHoudler.avatar_img);

            viewHoudler.phone_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three checks must all pass: IsAuth is true, the current user has a site
                    // code, and that code is this site's while the tapped user is also authorised
                    // here. Each failure shows the same refusal toast.
                    if (!IsAuth) {
                        Toast.makeText(StationUserServiceActivity_2.this, "您还没有被认证或不是此服务站人员，不能打电话给站内人员！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(coreManager.getSelf().getServiceSiteCode())) {
                        Toast.makeText(StationUserServiceActivity_2.this, "您还没有被认证或不是此服务站人员，不能打电话给站内人员！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (coreManager.getSelf().getServiceSiteCode().equals(code) && bean.getVillagerAuthSet() != null && bean.getVillagerAuthSet().contains(code)) {
                        if (!TextUtils.isEmpty(bean.getUserId()))
                            getPhone(bean.getUserId());
                    } else {
                        Toast.makeText(StationUserServiceActivity_2.this, "您还没有被认证或不是此服务站人员，不能打电话给站内人员！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return convertView;
        }

        /**
         * 获取手机号
         */
        private void getPhone(String userId) {
            // Fetches the user's phone number from the server; a failing result shows the server
            // message followed by "!", and a success without a phone does nothing.
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("access_token", CoreManager.requireSelfStatus(context).accessToken);
            HttpUtils.get().url(coreManager.getConfig().GETUSERPHONE)
                    .params(map)
                    .build()
                    .execute(new BaseCallback<PhoneBean>(PhoneBean.class) {
                        @Override
                        public void onResponse(ObjectResult<PhoneBean> result) {
                            if (result.getResultCode() == 1 && result.getData() != null) {
                                PhoneBean bean1 = result.getData();
                                if (bean1.getPhone() != null)
                                    callPhone(bean1.getPhone());
                            } else {
                                ToastUtils.showToast(result.getResultMsg() + "!");
                            }

                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            AppLog.e("EEEEE");
                        }
                    });
        }

        /**
         * 拨打电话的
         */
        public void callPhone(String phone) {
            // 用intent启动拨打电话
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            // 开启系统拨号器
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            context.startActivity(intent);
        }

    }

    /**
     * Tap counter for the description toggle; its parity chooses between expanded and collapsed.
     */
    int lines = 0;
    /**
     * Label catalogue filled by initDate and shown by RemindDialog3.
     */
    List<AllLableBean> list2 = new ArrayList<>();
    /**
     * Selected label ids and names from the last confirmed label dialog; they are sent by
     * updateLable and shown through map.
     */
    ArrayList<String> selectList = new ArrayList<>();
    ArrayList<String> selectNameList = new ArrayList<>();

    /**
     * Row chosen by the last role tag tap; it stays -1 until a tag is tapped.
     */
    int indext = -1;
    /**
     * Per-position text overrides for the role tag, written by the auth and label callbacks; keys
     * are row indexes, not user ids.
     */
    Map<Integer, String> map = new HashMap<>();
}
