/*
 * Shows the users of one service site, picked by a site code, as a paged pull-to-refresh list with
 * a name search, a header built from an optional serialized site bean, and taps that open the
 * site's group chat. onCreate starts several independent requests: the full label catalogue into
 * list2, the caller's authorisation flag into IsAuth, the first page of users, and the site's chat
 * room. Each later action depends on one of these having finished. mList is the list the adapter
 * displays. resultList keeps every page loaded, so clearing the search can restore them. When the
 * current user is the site's agent, tapping a row's role badge opens a review dialog or a label
 * dialog. The row is remembered in indext, and the server's answer is written into map, which
 * getView applies on top of the row's own data.
 */
package com.briretia.weichat.ui.station;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.briretia.weichat.bean.station.HomeSiteBycodeBean;
import com.briretia.weichat.bean.station.IsAuthBean;
import com.briretia.weichat.bean.station.PhoneBean;
import com.briretia.weichat.bean.station.UpdateLableBean;
import com.briretia.weichat.broadcast.MsgBroadcast;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.message.MucChatActivity;
import com.briretia.weichat.ui.other.BasicInfoActivity;
import com.briretia.weichat.util.KeyboardUtils;
import com.briretia.weichat.util.PermissionUtil;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.view.RemindDialog;
import com.briretia.weichat.view.RemindDialog2;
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
 * 站点用户
 */

public class StationUserServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code handed to PermissionUtil when asking for the permissions in permissionsMap.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Site code. It comes from the bean when one was passed, otherwise from the "code" intent
     * extra. Every request sends it, and it is compared with the user's own service site code.
     */
    String code;
    String name;
    /**
     * Stays false until IsAuth() gets a response with result code 1. The phone button checks it
     * for users who are not the agent.
     */
    boolean IsAuth;
    PullToRefreshListView pullist;
    TextView loadFragment;
    /**
     * Zero-based page number. Pull-up increments it, pull-down resets it to 0, and a failed page
     * request steps it back.
     */
    int pageIndex = 0;
    StationUserAdapter adapter;
    EditText searchEv;
    TextView load_fragment;
    TextView station_name_tv;
    TextView station_nametext_tv;
    TextView user_num_tv;
    TextView descriptionTv;
    TextView iscode_tv;
    LinearLayout station_ll;
    /**
     * Filled only from the bean. Comparing it with the current user id decides every agent-only
     * feature: the more menu, the badge actions and the phone rule.
     */
    String agenterId = "";
    /**
     * The same list instance is handed to the adapter, so every change to it needs
     * notifyDataSetChanged to show.
     */
    List<User> mList = new ArrayList<>();
    /**
     * Every page received since the last pull-down. Search replaces mList but not this list, so
     * clearing the search text can rebuild the rows from it.
     */
    List<User> resultList = new ArrayList<>();
    RemindDialog dialog;
    RemindDialog2 dialog2;
    /**
     * Maps a permission to a rationale string resource. Only the keys are read, by
     * requestPermissions.
     */
    private final Map<String, Integer> permissionsMap = new HashMap<String, Integer>();
    HomeSiteBycodeBean.SiteBean bean;
    /**
     * Jid of the site's group room. It is null until getRoom succeeds, and the chat taps look up
     * the local Friend by it.
     */
    String roomID;
    String roomName;
    /**
     * Room Friend cached by getRoom. The chat taps read its unread count to decide whether to
     * broadcast an unread reset.
     */
    Friend friend;
    /**
     * Counts taps on the station name. Odd counts expand the description and even counts collapse
     * it.
     */
    int lines = 0;
    /**
     * Full label catalogue from initDate. showWindow refuses to open while it is empty.
     */
    List<AllLableBean> list2 = new ArrayList<>();
    /**
     * Label ids chosen in the label dialog. They are copied in getList and sent by updateLable.
     */
    ArrayList<String> selectList = new ArrayList<>();
    ArrayList<String> selectNameList = new ArrayList<>();
    /**
     * Position of the last tapped role badge, -1 before any tap. setVillagerAuth and updateLable
     * read mList.get(indext).
     */
    int indext = -1;
    /**
     * User id to badge-text override, written after a successful authorisation or label update.
     * getView treats "待备注" and the literal string "null" as special values, and shows any other
     * value as the label text.
     */
    Map<String, String> map = new HashMap<>();
    private ImageView mIvTitleRight;
    private StationSetPopWindow mStationSettingPopWindow;
    private String userName;
    private String extra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. code and agenterId must be set before the requests
        // and initActionBar read them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_user_service);
        EventBus.getDefault().register(this);
        // Registered before requestPermissions, which reads only this map's keys.
        permissionsMap.put(Manifest.permission.CALL_PHONE, R.string.permission_phone);

        bean = (HomeSiteBycodeBean.SiteBean) getIntent().getSerializableExtra("SiteBycodeBean");
        userName = getIntent().getStringExtra("userName");
        extra = getIntent().getStringExtra("extra");
        if (bean != null) {
            agenterId = bean.getAgenterId() + "";
            code = bean.getCode();
        }
        // Falls back to the "code" extra when no bean was passed or the bean had no code.
        if (TextUtils.isEmpty(code)) {
            code = getIntent().getStringExtra("code");
        }
        // Each of these starts an asynchronous request. Their results land in list2, IsAuth and
        // roomID later, so actions that need them do nothing, or behave as unauthorised, until
        // then.
        initDate();
        IsAuth();
        initActionBar();
        initView();
        // A normal launch loads page 0. With a userName extra, the list is instead filled by the
        // name search in onResume, and only when extra is "2".
        if (TextUtils.isEmpty(userName)) requestData();
        requestPermissions();
        // getRoom needs the bean's room id, so the chat taps can only work when the screen was
        // opened with a bean.
        if (bean != null) getRoom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen repeats the name search and replaces
        // mList.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(extra) && "2".equals(extra)) {
            getUserByName(userName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(String message) {

    }

    private void initView() {
        searchEv = findViewById(R.id.search_ev);
        station_ll = findViewById(R.id.station_ll);
        load_fragment = findViewById(R.id.load_fragment);
        iscode_tv = findViewById(R.id.iscode_tv);
        station_nametext_tv = findViewById(R.id.station_nametext_tv);
        user_num_tv = findViewById(R.id.user_num_tv);
        station_name_tv = findViewById(R.id.station_name_tv);
        descriptionTv = findViewById(R.id.description_tv);

        // Without a bean, the header views keep their layout defaults.
        if (bean != null) {
            station_nametext_tv.setText("" + bean.getName());
            user_num_tv.setText("活跃人数:" + bean.getPeopleNum());
            station_name_tv.setText("" + bean.getName());
            descriptionTv.setText(bean.getDescription());
        }
        // The enter button shows "进入" and is selected only when the user belongs to some other
        // service site. Otherwise it is blank, and a tap opens this site's chat (see onClick).
        if (TextUtils.isEmpty(coreManager.getSelf().getServiceSiteCode())) {
            iscode_tv.setText("");
            iscode_tv.setSelected(false);

        } else {
            if (code.equals(coreManager.getSelf().getServiceSiteCode())) {
                iscode_tv.setText("");
                iscode_tv.setSelected(false);
            } else {
                iscode_tv.setText("进入");
                iscode_tv.setSelected(true);
            }
        }
        pullist = findViewById(R.id.pull_refresh_list);
        // Same view id as load_fragment. Both fields refer to the empty-state view.
        loadFragment = findViewById(R.id.load_fragment);
        station_name_tv.setOnClickListener(this);
        iscode_tv.setOnClickListener(this);
        station_ll.setOnClickListener(this);
        adapter = new StationUserAdapter(this, mList);
        // The adapter wraps mList itself, so rows follow whatever the paging and search code puts
        // into mList.
        pullist.setAdapter(adapter);
        pullist.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, BasicInfoActivity.class);
                // id comes from getItemId, which returns the adapter position. It therefore
                // indexes mList directly even if the ListView places header rows before the data.
                intent.putExtra("userId", mList.get((int) id).getUserId());
                startActivity(intent);
            }
        });
        pullist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // All paging state is reset together. The reloaded rows carry the backend's state,
                // so map's overrides (keyed by user id) are dropped.
                mList.clear();
                adapter.notifyDataSetChanged();
                resultList.clear();
                map.clear();
                pageIndex = 0;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is appended to mList by setDate, and the pull-up listener keeps
                // the existing rows.
                pageIndex++;
                requestData();
            }
        });
        searchEv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches only on the keyboard's search action and only with non-empty text. The
                // keyboard is hidden either way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (name != null && name.length() > 0) {
                        getUserByName(name);
                    }
                    KeyboardUtils.hideInputSoft(MyApplication.getContext(), searchEv);
                    return true;
                }
                return false;
            }
        });
        searchEv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the current text for the search action.
                name = s.toString();
                // Clearing the field restores every page loaded so far from resultList without a
                // new request. For example, after two pages of 20 rows, 40 rows come back.
                if (name.length() < 1) {
                    mList.clear();
                    setDate(resultList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        mIvTitleRight.setImageResource(R.drawable.chat_more);
        mIvTitleRight.setOnClickListener(this);
        // The more menu is offered only to the site's agent.
        if (agenterId.equals(coreManager.getSelf().getUserId())) {
            mIvTitleRight.setVisibility(View.VISIBLE);
        } else {
            mIvTitleRight.setVisibility(View.GONE);
        }
    }

    private boolean requestPermissions() {
        // Asks for each key of permissionsMap, which is just CALL_PHONE.
        return PermissionUtil.requestPermissions(this, REQUEST_CODE, permissionsMap.keySet().toArray(new String[0]));
    }

    /**
     * Appends to mList rather than replacing it, so callers that want a fresh list clear mList
     * first. Afterwards the visible list or the empty view is chosen by the total size of mList,
     * not by the size of the new data.
     */
    private void setDate(List<User> list) {
        if (list != null) {
            if (list.size() > 0) {
                pullist.setVisibility(View.VISIBLE);
                mList.addAll(list);
            }
        }
        // For example, a search with no match clears mList and passes an empty list, so the list
        // hides and the empty view shows.
        if (mList.size() < 1) {
            pullist.setVisibility(View.GONE);
            load_fragment.setVisibility(View.VISIBLE);
        } else {
            load_fragment.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads every label the agent can assign into list2. On failure or a bad result code, list2
     * stays empty and the label dialog will not open.
     */
    private void initDate() {////获取全部标签
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.requireSelfStatus(this).accessToken);
        HttpUtils.get()
                .url(coreManager.getConfig().GETUSERBYID)
                .params(params)
                .build()
                .execute(new ListCallback<AllLableBean>(AllLableBean.class) {
                    @Override
                    public void onResponse(ArrayResult<AllLableBean> result) {
                        if (result.getResultCode() == 1) {
                            // Appended, not replaced. This runs once, from onCreate.
                            list2.addAll(result.getData());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * Asks whether the current user is authorised for this site. The flag stays false on error or
     * on a result code other than 1.
     */
    private void IsAuth() {////判断是否在认证范围内
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.requireSelfStatus(this).accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        params.put("code", code);
        HttpUtils.get()
                .url(coreManager.getConfig().ISAUTH)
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
     * Fetches page pageIndex, 20 users per page, for this site.
     */
    private void requestData() {////分页获取站内用户
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "20");
        params.put("access_token", CoreManager.requireSelfStatus(this).accessToken);
        HttpUtils.get()
                .url(coreManager.getConfig().USERBYSERVICESITE)
                .params(params)
                .build()
                .execute(new ListCallback<User>(User.class) {
                    @Override
                    public void onResponse(ArrayResult<User> result) {
                        // Ends the pull animation before the result is handled, so the spinner
                        // stops even when the result code is not 1.
                        pullist.onRefreshComplete();
                        if (result.getResultCode() == 1) {
                            // The page goes into resultList for search resets and is appended to
                            // mList through setDate.
                            resultList.addAll(result.getData());
                            setDate(result.getData());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Undoes the pull-up increment, so the next pull-up asks for the same page
                        // again. The check keeps the page number from going below 0 when page 0
                        // fails.
                        if (pageIndex > 0) pageIndex--;
                        pullist.onRefreshComplete();
                    }
                });
    }

    /**
     * Resolves the bean's room id to the room jid and nickname. It then caches the current user's
     * local Friend entry for that jid, which the chat taps use.
     */
    private void getRoom() {
        Map<String, String> params = new HashMap<>();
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
                            friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), roomID);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEE");
                    }
                });
    }

    /**
     * Replaces mList with the users of this site whose name matches. resultList is not touched, so
     * clearing the text brings back the paged rows.
     */
    private void getUserByName(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("name", name);
        params.put("access_token", CoreManager.requireSelfStatus(this).accessToken);
        HttpUtils.get()
                .url(coreManager.getConfig().GETUSERBYNAME)
                .params(params)
                .build()
                .execute(new ListCallback<User>(User.class) {
                    @Override
                    public void onResponse(ArrayResult<User> result) {
                        if (result.getResultCode() == 1) {
                            mList.clear();
                            setDate(result.getData());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        pullist.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_title_right:////更多
                mStationSettingPopWindow = new StationSetPopWindow(this, this, coreManager);
                mStationSettingPopWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Shifts the popup left so its right edge lands inside the anchor. For example, a
                // 400 px popup under a 100 px icon gets x = -(400 - 50 - 40) = -310, so the popup
                // spans from 310 px left of the icon to 90 px into it.
                mStationSettingPopWindow.showAsDropDown(v, -(mStationSettingPopWindow.getContentView().getMeasuredWidth() - v.getWidth() / 2 - 40), 0);
                break;
            // This id belongs to a view inside the pop window, which was built with this activity
            // as its click listener. It can only be reached after the more button has created
            // mStationSettingPopWindow.
            case R.id.ll_item_local: {////设置
                mStationSettingPopWindow.dismiss();
                intent = new Intent(this, StationSetActivity.class);
                intent.putExtra("code", code);
                intent.putExtra("name", "" + bean.getName());
                startActivity(intent);
            }
            break;
            case R.id.iscode_tv:
                // For the user's own site, this opens the site's group chat. For another site, it
                // returns to MainActivity and posts the bean on EventBus for subscribers there.
                if (code.equals(coreManager.getSelf().getServiceSiteCode())) {//是当前站点
                    // The room must exist in the local Friend table. Before getRoom finishes,
                    // roomID is null and the tap does nothing.
                    Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), roomID);
                    if (friend == null) {
                        return;
                    }
                    // 0、1：连接中；2：已连接
                    if (XmppConnectionManager.mXMPPCurrentState == 0
                            || XmppConnectionManager.mXMPPCurrentState == 1) {
                        Toast.makeText(this, R.string.tip_xmpp_connecting, Toast.LENGTH_SHORT).show();
                    } else if (XmppConnectionManager.mXMPPCurrentState == 2) {
                        Intent intent2 = new Intent(this, MucChatActivity.class);
                        intent2.putExtra("userId", roomID);
                        intent2.putExtra("nickName", roomName);
                        intent2.putExtra("isGroupChat", true);
                        startActivity(intent2);
                        // The unread check uses the Friend cached by getRoom, not the one looked
                        // up above. The reset broadcasts go out only when that cached entry has
                        // unread messages.
                        if (this.friend != null) {
                            if (this.friend.getUnReadNum() > 0) {
                                MsgBroadcast.broadcastMsgNumReset(this);
                                MsgBroadcast.broadcastMsgUiUpdate(this);
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.tip_xmpp_offline, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    intent = new Intent(this, MainActivity.class);
                    // Passes the "tapy" extra as 1 to MainActivity and closes this screen after
                    // posting the bean.
                    intent.putExtra("tapy", 1);
                    startActivity(intent);
                    EventBus.getDefault().post(bean);
                    finish();
                }
                break;
            case R.id.station_ll: {
                // Same chat-opening flow as the enter button, but without checking which site the
                // user belongs to.
                Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), roomID);
                if (friend == null) {
                    return;
                }
                if (XmppConnectionManager.mXMPPCurrentState == 0
                        || XmppConnectionManager.mXMPPCurrentState == 1) {
                    Toast.makeText(this, R.string.tip_xmpp_connecting, Toast.LENGTH_SHORT).show();
                } else if (XmppConnectionManager.mXMPPCurrentState == 2) {
                    Intent intent2 = new Intent(this, MucChatActivity.class);
                    intent2.putExtra("userId", roomID);
                    intent2.putExtra("nickName", roomName);
                    intent2.putExtra("isGroupChat", true);
                    startActivity(intent2);
                    if (this.friend != null) {
                        if (this.friend.getUnReadNum() > 0) {
                            MsgBroadcast.broadcastMsgNumReset(this);
                            MsgBroadcast.broadcastMsgUiUpdate(this);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.tip_xmpp_offline, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.station_name_tv:
                // Toggles the description. The first tap (lines = 1) expands it to wrap content,
                // and the second tap (lines = 2) limits it back to one line.
                lines++;
                if (lines % 2 == 1) {
                    descriptionTv.setMaxLines(1000);
                    LinearLayout.LayoutParams linearParams =
                            (LinearLayout.LayoutParams) descriptionTv.getLayoutParams();
                    // Height is switched to wrap content so the expanded text is not clipped by
                    // the layout's height. Collapsing relies only on the one-line limit.
                    linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    descriptionTv.setLayoutParams(linearParams);
                } else {
                    descriptionTv.setMaxLines(1);
                }
                break;
        }
    }

    /**
     * Holds a row's subviews. It is stored as the row view's tag so a recycled row skips the view
     * lookups.
     */
    private class MyViewHoudler {
        CircleImageView avatar_img;
        TextView nick_name_tv;
        TextView role_tv;
        ImageView phone_iv;

        private MyViewHoudler(View view) {
            this.avatar_img = view.findViewById(R.id.avatar_img);
            this.nick_name_tv = view.findViewById(R.id.nick_name_tv);
            this.role_tv = view.findViewById(R.id.role_tv);
            this.phone_iv = view.findViewById(R.id.phone_iv);
        }
    }

    /**
     * Renders one user per row with an avatar, a nickname, a role badge and a phone button. The
     * badge and phone taps are gated by agenterId, IsAuth and the site codes.
     */
    public class StationUserAdapter extends BaseAdapter {
        Context context;
        List<User> list;
        MyViewHoudler viewHoudler;

        private StationUserAdapter(Context context, List<User> list) {
            this.context = context;
            // This is the activity's mList, not a copy.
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
            // The row's position doubles as its id, and the item click handler relies on that to
            // index mList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This local bean is the row's User and shadows the activity's site bean inside this
            // method.
            User bean = list.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_station_user, parent, false);
                viewHoudler = new MyViewHoudler(convertView);
                convertView.setTag(viewHoudler);
            } else {
                viewHoudler = (MyViewHoudler) convertView.getTag();
            }
            viewHoudler.nick_name_tv.setText(bean.getNickName());
            // Collects the label names of every site-label entry whose code is this site, each
            // with a leading space. indextLable keeps the last such entry that has labels. For
            // example, entries [otherSite, thisSite{x, y}] give " x y" and index 1. With no match,
            // the index stays 0.
            StringBuffer buffer = null;
            int indextLable = 0;
            if (bean.getSiteLable() != null) {
                buffer = new StringBuffer();
                for (int i = 0; i < bean.getSiteLable().size(); i++) {
                    if (code.equals(bean.getSiteLable().get(i).getCode())) {
                        if (bean.getSiteLable().get(i).getLables() != null) {
                            for (int j = 0; j < bean.getSiteLable().get(i).getLables().size(); j++) {
                                buffer.append(" " + bean.getSiteLable().get(i).getLables().get(j).getLableName());
                            }
                            indextLable = i;
                        }
                    }
                }
            }
            // The badge is decided in layers. First the row's own auth and label data, then "站长"
            // for the agent's own row, then any override in map from a recent edit, which wins.
            viewHoudler.role_tv.setVisibility(View.VISIBLE);
            viewHoudler.role_tv.setSelected(true);
            // A user authorised for this site shows their labels. With no labels, the agent sees
            // an unselected "待备注" and other viewers get no badge. A user not authorised for this
            // site shows "待审核".
            if (bean.getVillagerAuthSet() != null && bean.getVillagerAuthSet().contains(code)) {
                if (buffer != null && !TextUtils.isEmpty(buffer.toString())) {
                    viewHoudler.role_tv.setText(buffer);
                    viewHoudler.role_tv.setSelected(true);
                } else {
                    if (agenterId.equals(coreManager.getSelf().getUserId())) {
                        viewHoudler.role_tv.setText("待备注");
                        viewHoudler.role_tv.setSelected(false);
                    } else {
                        viewHoudler.role_tv.setVisibility(View.GONE);
                    }
                }
            } else {
                viewHoudler.role_tv.setText("待审核");
                viewHoudler.role_tv.setSelected(false);
            }
            // The agent's own row is shown as "站长" whatever its labels.
            if (agenterId.equals(bean.getUserId())) {
                viewHoudler.role_tv.setText("站长");
                viewHoudler.role_tv.setSelected(true);
            }
            ////更新界面状态
            if (!TextUtils.isEmpty(map.get(bean.getUserId())) && !map.get(bean.getUserId()).equals("null")) {
                // "待备注" is written by setVillagerAuth. Besides the badge, it gives a user with no
                // auth set a set containing this code, so a later badge tap opens the label dialog
                // instead of the review dialog.
                if (map.get(bean.getUserId()).equals("待备注")) {
                    if (agenterId.equals(coreManager.getSelf().getUserId())) {
                        viewHoudler.role_tv.setText("待备注");
                        viewHoudler.role_tv.setSelected(false);
                    } else {
                        viewHoudler.role_tv.setVisibility(View.GONE);
                    }
                    if (bean.getVillagerAuthSet() == null) {
                        List<String> list = new ArrayList<>();
                        list.add(code);
                        bean.setVillagerAuthSet(list);
                    }
                } else {
                    // Any other value is the comma-joined label names stored by updateLable.
                    viewHoudler.role_tv.setText(map.get(bean.getUserId()));
                    viewHoudler.role_tv.setSelected(true);
                }
            } else {
                // The string "null" is stored by updateLable when every label was removed, and it
                // shows as "待备注".
                if (!TextUtils.isEmpty(map.get(bean.getUserId())) && map.get(bean.getUserId()).equals("null")) {
                    viewHoudler.role_tv.setText("待备注");
                    viewHoudler.role_tv.setSelected(false);
                }
            }
            // Copied into an effectively final local so the click listener below can capture it.
            int finalIndextLable = indextLable;
            // The listener is set again on every bind, so a recycled row captures the position and
            // user it currently shows.
            viewHoudler.role_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indext records the tapped row. setVillagerAuth and updateLable read
                    // mList.get(indext) and write map for its user, so it must still point at the
                    // same row when their responses arrive.
                    indext = position;
                    // Only the agent gets a badge action. An authorised user opens the label
                    // dialog with their current labels for this site, an unauthorised user opens
                    // the review dialog, and the agent's own row does nothing.
                    if (agenterId.equals(coreManager.getSelf().getUserId())) {
                        if (bean.getVillagerAuthSet() != null && bean.getVillagerAuthSet().contains(code)) {
                            if (agenterId.equals(bean.getUserId())) {

                            } else {
                                // An empty current-label list is passed when the user has no
                                // site-label entry or that entry has no labels.
                                if (bean.getSiteLable() == null || bean.getSiteLable().size() <= 0 ||
                                        bean.getSiteLable().get(finalIndextLable) == null ||
                                        bean.getSiteLable().get(finalIndextLable).getLables() == null
                                ) {
                                    showWindow(new ArrayList<>());
                                } else {
                                    showWindow(bean.getSiteLable().get(finalIndextLable).getLables());
                                }
                            }
                        } else {
                            showExamineWindow(bean);
                        }
                    }

                }
            });
            // The avatar is loaded by user id, with the default avatar shown while loading and on
            // failure.
            Glide.with(MyApplication.getContext())
                    .load(AvatarHelper.getAvatarUrl(bean.getUserId(), true))
                    .placeholder(R.drawable.avatar_normal)
                    .dontAnimate()
                    .error(R.drawable.avatar_normal)
                    .into(viewHoudler.avatar_img);
            // The agent may call a row only while viewing their own service site and only if the
            // row has a phone. Other users need IsAuth, must be viewing their own site, and the
            // row's user must be authorised for it. Otherwise they get a toast.
            viewHoudler.phone_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (agenterId.equals(coreManager.getSelf().getUserId())) {
                        if (code.equals(coreManager.getSelf().getServiceSiteCode())) {
                            if (!TextUtils.isEmpty(bean.getPhone()) && !TextUtils.isEmpty(bean.getUserId())) {
                                getPhone(bean.getUserId());
                            }
                        }
                    } else {
                        if (IsAuth) {
                            if (code.equals(coreManager.getSelf().getServiceSiteCode())
                                    && bean.getVillagerAuthSet() != null && bean.getVillagerAuthSet().contains(code)) {
                                if (!TextUtils.isEmpty(bean.getUserId())) {
                                    getPhone(bean.getUserId());
                                }
                            } else {
                                Toast.makeText(StationUserServiceActivity.this, "该用户还没有被认证，不能打电话给站内人员！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(StationUserServiceActivity.this, "该用户还没有被认证，不能打电话给站内人员！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Fetches the user's phone number from the server and dials it. A failed result code shows
         * the server's message with "!" appended, and a network error is only logged.
         */
        private void getPhone(String ID) {
            Map<String, String> params = new HashMap<>();
            params.put("userId", ID);
            params.put("access_token", CoreManager.requireSelfStatus(context).accessToken);
            HttpUtils.get()
                    .url(coreManager.getConfig().GETUSERPHONE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<PhoneBean>(PhoneBean.class) {
                        @Override
                        public void onResponse(ObjectResult<PhoneBean> result) {
                            if (result.getResultCode() == 1 && result.getData() != null) {
                                PhoneBean phoneBean = result.getData();
                                if (phoneBean.getPhone() != null) {
                                    callPhone(phoneBean.getPhone());
                                }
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
         * Opens the dialer with a tel: URI. It returns without starting anything when CALL_PHONE
         * has not been granted, which is the permission requested in onCreate.
         */
        public void callPhone(String phoneNum) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri uri = Uri.parse("tel:" + phoneNum);
            intent.setData(uri);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            context.startActivity(intent);
        }
    }

    /**
     * Shows the user's name, id card and phone. Confirming authorises mList.get(indext), which the
     * badge tap set just before opening this dialog.
     */
    private void showExamineWindow(User bean) {
        dialog2 = new RemindDialog2(this);
        dialog2.setNameValue(bean.getNickName());
        dialog2.setNuberValue(bean.getIdcard());
        dialog2.setPhoneValue(bean.getPhone());
        dialog2.setTitle(bean.getNickName());
        dialog2.setOnRemindDialogClickListener(new RemindDialog2.OnRemindDialogClickListener() {
            @Override
            public void remindDialogClick(boolean isOK) {
                if (isOK) {
                    setVillagerAuth();
                }
            }
        });
        dialog2.setCanceledOnTouchOutside(true);
        dialog2.show();
    }

    /**
     * Does nothing until initDate has filled list2. The dialog gets the full catalogue plus the
     * user's current labels, and confirming sends the selection through getList.
     */
    private void showWindow(List<User.SiteLableBean.LablesBean> list) {
        if (list2.size() == 0) {
            return;
        }
        dialog = new RemindDialog(this, list2, list);
        dialog.setOnRemindDialogClickListener(new RemindDialog.OnRemindDialogClickListener() {
            @Override
            public void remindDialogClick(boolean isOK, int selectionPosition) {
                if (isOK) {
                    getList();
                }
            }
        });
        // Touching outside does not dismiss it, so the selection ends only through the dialog's
        // own buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Authorises the user at indext for this site. On success, map marks that user "待备注" and the
     * list redraws. A failure result shows the server message.
     */
    private void setVillagerAuth() {
        Map<String, String> params = new HashMap<>();
        params.put("toUserId", mList.get(indext).getUserId());
        params.put("code", code);
        params.put("access_token", CoreManager.requireSelfStatus(this).accessToken);
        HttpUtils.get()
                .url(coreManager.getConfig().VILLAGGERAUTH)
                .params(params)
                .build()
                .execute(new BaseCallback<UpdateLableBean>(UpdateLableBean.class) {
                    @Override
                    public void onResponse(ObjectResult<UpdateLableBean> result) {
                        if (result.getResultCode() == 1) {
                            if (result.getResultCode() == 1) {
                                map.put(mList.get(indext).getUserId(), "待备注");
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(StationUserServiceActivity.this, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEE " + e.getMessage());
                    }
                });
    }

    /**
     * Copies the dialog's selected label ids and names into the shared lists before updateLable
     * reads them. Without a dialog adapter, nothing is sent.
     */
    private void getList() {
        if (dialog != null && dialog.getAdapter() != null) {
            selectList.clear();
            selectNameList.clear();
            selectList.addAll(dialog.getAdapter().getSelectedItem());
            selectNameList.addAll(dialog.getAdapter().getSelectedItemName());
            updateLable();
        }
    }

    private void updateLable() {
        Map<String, String> params = new HashMap<>();
        params.put("toUserId", mList.get(indext).getUserId());
        params.put("serviceSiteCode", code);
        // ArrayList.toString gives "[a, b]". Stripping the brackets leaves "a, b", and an empty
        // selection becomes "".
        params.put("list", selectList.toString().replace("[", "").replace("]", ""));
        params.put("access_token", CoreManager.requireSelfStatus(this).accessToken);
        HttpUtils.get()
                .url(coreManager.getConfig().UPDATElABLE)
                .params(params)
                .build()
                .execute(new ListCallback<UpdateLableBean>(UpdateLableBean.class) {
                    @Override
                    public void onResponse(ArrayResult<UpdateLableBean> result) {
                        if (result.getResultCode() == 1) {
                            // Names are joined the same way. An empty selection stores "null" and
                            // clears the user's site labels, so getView shows "待备注" with no label
                            // text.
                            if (!TextUtils.isEmpty(selectNameList.toString().replace("[", "").replace("]", ""))) {
                                map.put(mList.get(indext).getUserId(), selectNameList.toString().replace("[", "").replace("]", ""));
                            } else {
                                map.put(mList.get(indext).getUserId(), "null");
                                mList.get(indext).setSiteLable(new ArrayList<>());
                            }
                        }
                        // Redraws whatever the result code is. Only a successful result has
                        // changed map.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }
}
