/*
 * Shows the signed-in user's recent conversations as a pull-to-refresh list whose top rows are
 * friend labels, each with a horizontal strip of member avatars, followed by the remaining chats.
 * loadDatas reads recent chats from FriendDao into mFriendList; loadData then reads labels from
 * LabelDao, moves labels holding the newest chat to the front and takes their members out of
 * mFriendList; updataListView copies both lists into MessageListAdapter. Pull-down, the
 * msg_ui_update broadcast, pin and delete actions, send receipts and server label fetches rerun
 * these steps, and the broadcast path spaces its refreshes at least a second apart with a timer.
 * Typing in the header search box swaps the list for chat-record matches until the text is
 * cleared. loadDatas must run before loadData, because loadData reads newFriend and trims the list
 * loadDatas built.
 */
package com.briretia.weichat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.Reporter;
import com.briretia.weichat.adapter.MessageLabelEvent;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.Label;
import com.briretia.weichat.bean.RoomMember;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.bean.message.EventMessageTapyBean;
import com.briretia.weichat.broadcast.MsgBroadcast;
import com.briretia.weichat.db.InternationalizationHelper;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.db.dao.LabelDao;
import com.briretia.weichat.db.dao.MessageTapyBeanDao;
import com.briretia.weichat.db.dao.RoomMemberDao;
import com.briretia.weichat.groupiconsample.groupimageview.NineGridImageView;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.pay.PaymentActivity;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseEasyFragment;
import com.briretia.weichat.ui.groupchat.SelectContactsActivity;
import com.briretia.weichat.ui.me.NearPersonActivity;
import com.briretia.weichat.ui.message.ChatActivity;
import com.briretia.weichat.ui.message.MucChatActivity;
import com.briretia.weichat.ui.message.PlatFormNoticeActivity;
import com.briretia.weichat.ui.message.multi.RoomInfoActivity;
import com.briretia.weichat.ui.nearby.PublicNumberSearchActivity;
import com.briretia.weichat.ui.nearby.UserSearchActivity;
import com.briretia.weichat.ui.other.BasicInfoActivity;
import com.briretia.weichat.util.HtmlUtils;
import com.briretia.weichat.util.HttpUtil;
import com.briretia.weichat.util.KeyboardUtils;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.util.StringUtils;
import com.briretia.weichat.util.TimeUtils;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.UiUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.util.log.LogUtils;
import com.briretia.weichat.view.MessagePopupWindow;
import com.briretia.weichat.view.MyRecyclerView;
import com.briretia.weichat.view.PopupWindowList;
import com.briretia.weichat.view.PullToRefreshSlideListView;
import com.briretia.weichat.view.SelectionFrame;
import com.briretia.weichat.view.TipDialog;
import com.briretia.weichat.view.VerifyDialog;
import com.briretia.weichat.xmpp.CoreService;
import com.briretia.weichat.xmpp.ListenerManager;
import com.briretia.weichat.xmpp.XmppConnectionManager;
import com.briretia.weichat.xmpp.listener.AuthStateListener;
import com.briretia.weichat.xmpp.listener.ChatMessageListener;
import com.roamer.slidelistview.SlideListView;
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
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseEasyFragment implements AuthStateListener, ChatMessageListener {
    /**
     * Static and so shared by every instance; true while this page is resumed and visible to the
     * user, false after onPause or when hidden.
     */
    public static boolean foreground = false;
    Context context;
    private TextView main_one_tv;
    private TextView main_tow_tv;
    private TextView main_three_tv;
    RelativeLayout orderNoticeLayout;
    RelativeLayout importanceMessageLayout;
    RelativeLayout relatedToMeLayout;
    private TextView mTvTitle;
    private ImageView mIvTitleRight;
    private MessagePopupWindow mMessagePopupWindow;

    private View header;
    private LinearLayout mSearchLl;
    private LinearLayout mNetErrorLl;
    private TextView delete_tv;
    PullToRefreshSlideListView mScrollListView;
    private MessageListAdapter mAdapter;
    /**
     * Working list of plain chat rows; loadDatas replaces the reference and loadData removes label
     * members from it, while the adapter keeps its own copy.
     */
    private ArrayList<Friend> mFriendList = new ArrayList<>();
    /**
     * Chats found inside some label during loadData, collected so they can be removed from
     * mFriendList in one step.
     */
    private ArrayList<Friend> dateFriendList = new ArrayList<>();
    private String mLoginUserId;
    /**
     * Header search box; non-empty trimmed text switches the list to search results.
     */
    public EditText mEditText;
    /*判断是否为搜索*/
    private boolean search;
    /**
     * First entry of the last non-empty recent-chat load; loadData moves labels containing this
     * user to the top.
     */
    Friend newFriend;

    /**
     * Fires once, one second after start; only onFinish matters, and it runs the refresh that the
     * broadcast receiver deferred.
     */
    private CountDownTimer timer = new CountDownTimer(1 * 1000, 1 * 1000) {// 最后的参数为发送间隔
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // Clearing timerRunning lets the next early broadcast start the timer again, and stamping
        // refreshTime restarts the one-second window.
        @Override
        public void onFinish() {
            // 这里实现定时执行的方法
            AppLog.e("notify 计时结束，更新消息页面");
            timerRunning = false;
            refreshTime = System.currentTimeMillis();
            refresh();
        }
    };
    /**
     * Time in milliseconds of the last broadcast-driven refresh; zero at first, so the first
     * broadcast always refreshes at once.
     */
    private long refreshTime;
    /**
     * True while a deferred refresh is pending, so broadcasts in that window start no second
     * timer.
     */
    private boolean timerRunning;
    /**
     * Reloads the list, or while a search is shown only empties the search box, and ends the
     * pull-to-refresh spinner.
     */
    private void refresh() {
        // Emptying the text fires the TextWatcher, which shows the current lists again through
        // updataListView without reading the database.
        if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            mEditText.setText("");
        } else {
            loadDatas();
            loadData();
        }
        // The spinner is stopped half a second later rather than at once, so the pull gesture
        // visibly completes.
        mScrollListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollListView.onRefreshComplete();
            }
        }, 500);

    }

    /**
     * The first load is posted to the main thread, where every other load also runs. loadData
     * posts the list update back to the main thread through myHandler.
     */
    private void thread() {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                loadDatas();
                loadData();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives the four actions registered at the end of initView and is unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // Throttles list reloads: a broadcast more than one second after the last one
            // refreshes at once, an earlier one starts the one-second timer. Example: broadcasts
            // at 0 s, 0.3 s and 0.6 s give a refresh at 0 s, a timer at 0.3 s, nothing at 0.6 s,
            // and one refresh at 1.3 s.
            if (action.equals("com.briretia.weichat.action.msg_ui_update")) {
                AppLog.e("EEE msg ACTION_MSG_UI_UPDATE");
                long cur = refreshTime;
                if (System.currentTimeMillis() - cur > TimeUnit.SECONDS.toMillis(1)) {
                    refreshTime = System.currentTimeMillis();
                    refresh();
                } else if (!timerRunning) {
                    timerRunning = true;
                    timer.start();
                }
            } else if (action.equals("notify_msg_subscript")) {
                Friend friend = (Friend) intent.getSerializableExtra("friend");
                if (friend != null) {
                    clearMessageNum(friend, true);
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// 网络状态发送变化
                if (!HttpUtil.isGprsOrWifiConnected(getActivity())) {
                    mNetErrorLl.setVisibility(View.VISIBLE);
                } else {
                    mNetErrorLl.setVisibility(View.GONE);
                }
            } else if (action.equals("not_authorized")) {
                mTvTitle.setText(getString(R.string.password_error));
            }
        }
    };

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isInit) {
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The user id must be set before any load, since every DAO query below is keyed by it.
        mLoginUserId = coreManager.getSelf().getUserId();
        // Registration enables labelEventBus and refreshEventBus; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        context = getActivity();
        // initActionBar has to run first because initView and the auth callbacks use mTvTitle.
        initActionBar();
        // Creates the adapter, header and listeners that thread() and updateNumData rely on.
        initView();
        // Posts the first load so it runs after view setup has finished.
        thread();
        // Needs the three header badge views created by initView.
        updateNumData();

    }

    /**
     * 标签变化时从服务器刷新标签
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void labelEventBus(MessageLabelEvent event) {
        // Labels are reloaded only when the event reports a change.
        if (event.isChange) {
            //分组发生改变所以更新一波
            refreshLabelListFromService();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps the static flag in step with visibility inside a pager.
        foreground = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hidden by a fragment transaction means not in the foreground.
        foreground = !hidden;
        super.onHiddenChanged(hidden);

    }

    /**
     * 设置每个app是否处于前台状态；方便做相对应的不同操作
     */
    @Override
    public void onPause() {
        // Cleared before the superclass call so the flag is already false during the pause.
        foreground = false;
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        foreground = true;
        // Reads the shared XMPP state directly rather than waiting for a callback, so the title is
        // right after returning to the page.
        int authState = XmppConnectionManager.mXMPPCurrentState;//过去现在所处的登录状态
        Log.e("zq", "onResume+authState" + authState);
        // States 0 and 1 show the spinner and the connecting text; 2 shows online and reloads
        // labels from the server; any other value shows offline.
        if (authState == 0 || authState == 1) {
            findViewById(R.id.pb_title_center).setVisibility(View.VISIBLE);
            mTvTitle.setText(InternationalizationHelper.getString("JXMsgViewController_GoingOff"));
        } else if (authState == 2) {
            findViewById(R.id.pb_title_center).setVisibility(View.GONE);
            mTvTitle.setText(InternationalizationHelper.getString("JXMsgViewController_OnLine"));
            refreshLabelListFromService();
        } else {
            findViewById(R.id.pb_title_center).setVisibility(View.GONE);
            mTvTitle.setText(InternationalizationHelper.getString("JXMsgViewController_OffLine"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in initView in the same order of kinds: receiver,
        // listeners, EventBus, then pending handler work.
        getActivity().unregisterReceiver(mUpdateReceiver);
        ListenerManager.getInstance().removeAuthStateChangeListener(this);
        ListenerManager.getInstance().removeChatMessageListener(this);
        EventBus.getDefault().unregister(this);
        // Drops the delayed updataListView and any queued load so they cannot touch views after
        // destroy.
        myHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Hides the left title button and sets the title to offline until an auth state arrives.
     */
    private void initActionBar() {
        findViewById(R.id.iv_title_left).setVisibility(View.GONE);
        mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvTitle.setText(InternationalizationHelper.getString("JXMsgViewController_OffLine"));
        // appendClick routes clicks on the title and the add button to onClick.
        appendClick(mTvTitle);
        mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        mIvTitleRight.setImageResource(R.drawable.ic_app_add);
        appendClick(mIvTitleRight);
    }

    private void initView() {
        // The adapter starts from copies of the still-empty lists; real data arrives through
        // setData.
        mAdapter = new MessageListAdapter(getActivity(), mFriendList, mLabelList);
        mScrollListView = (PullToRefreshSlideListView) findViewById(R.id.pull_refresh_list);
        // Inflated without a parent because the list view owns it once added as a header row.
        header = getLayoutInflater().inflate(R.layout.head_for_fragment_message, null);
        // Adding the header shifts item positions, which is why click handlers use the item id
        // rather than the position.
        mScrollListView.getRefreshableView().addHeaderView(header);

        // 平台通知的头布局
        orderNoticeLayout = (RelativeLayout) header.findViewById(R.id.order_layout);
        relatedToMeLayout = (RelativeLayout) header.findViewById(R.id.related_to_me_tv_layout);
        importanceMessageLayout = (RelativeLayout) header.findViewById(R.id.message_layout);

        mEditText = (EditText) header.findViewById(R.id.search_edit);
        mNetErrorLl = (LinearLayout) header.findViewById(R.id.net_error_ll);
        mSearchLl = (LinearLayout) header.findViewById(R.id.ll_search);

        main_one_tv = (TextView) header.findViewById(R.id.main_one_tv);
        main_tow_tv = (TextView) header.findViewById(R.id.main_tow_tv);
        main_three_tv = (TextView) header.findViewById(R.id.main_three_tv);

        delete_tv = (TextView) header.findViewById(R.id.delete_tv);
        // Header views share this fragment's onClick, which dispatches by view id.
        delete_tv.setOnClickListener(this);

        mNetErrorLl.setOnClickListener(this);
        orderNoticeLayout.setOnClickListener(this);
        relatedToMeLayout.setOnClickListener(this);
        importanceMessageLayout.setOnClickListener(this);

        mScrollListView.setAdapter(mAdapter);
        // Pull-down runs the same refresh as the broadcast path but leaves refreshTime unchanged.
        mScrollListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SlideListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SlideListView> refreshView) {
                refresh();
            }
        });
        mScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AppLog.e("EEEEEE ");

                // A tap while the long-press menu is open only closes the menu.
                if (mPopupWindowList != null && mPopupWindowList.isShowing()) {
                    mPopupWindowList.hide();
                    return;
                }

                // While not signed in, hardLine shows the reconnect dialog and the tap goes no
                // further.
                if (hardLine()) {
                    return;
                }

                // 点击Item收起软键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard may be open from the search box; it is closed before leaving the
                // page.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(findViewById(R.id.message_fragment).getWindowToken(), 0);
                }

                // The header rows shift position, so the item id is used as the adapter index,
                // because getItemId returns the adapter position. Header rows report a negative
                // id, which the label check below rejects. Label rows come first, then friend
                // rows. Example: with 3 labels, id 5 is mFriendList.get(2). Search results come
                // without label rows.
                int index = (int) id;
                if (index < (search ? 0 : mLabelList.size())) {
                    return;
                }
                // Picked from searchFriendList or mFriendList to match what the adapter was last
                // given.
                Friend ItemFriend;
                if (search) {
                    ItemFriend = searchFriendList.get(index);
                } else {
                    ItemFriend = mFriendList.get(index - mLabelList.size());
                }
                Intent intent = new Intent();
                // Room flag 0 opens a one-to-one chat with the whole Friend object; any other flag
                // opens the group chat by user id and nickname.
                if (ItemFriend.getRoomFlag() == 0) {
                    intent.setClass(getActivity(), ChatActivity.class);
                    intent.putExtra("friend", ItemFriend);
                } else {
                    intent.setClass(getActivity(), MucChatActivity.class);
                    intent.putExtra("userId", ItemFriend.getUserId());
                    intent.putExtra("nickName", ItemFriend.getNickName());
                }
                // A search hit passes its message send time so the chat can open at the matching
                // record; a normal row passes its unread count.
                if (search) {
                    intent.putExtra("isserch", true);
                    intent.putExtra("jilu_id", ItemFriend.getTimeSend());
                } else {
                    intent.putExtra("new_msg_number", ItemFriend.getUnReadNum());
                }
                startActivity(intent);
                // The unread count is cleared only after the chat was started, and only when there
                // is something to clear.
                if (ItemFriend.getUnReadNum() > 0) {
                    clearMessageNum(ItemFriend, true);
                }

            }
        });
        // Set on the inner list view directly; the returned true consumes the long press so no
        // click follows.
        mScrollListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 长按show出菜单
                AppLog.e("EEEEE1 " + position + "   " + id);
                int index = (int) id;
                // Label rows and negative header ids give a negative offset and show no menu.
                // Search results come without label rows.
                int labels = search ? 0 : mLabelList.size();
                List<Friend> rows = search ? searchFriendList : mFriendList;
                if (index - labels >= 0) {
                    if (rows.get(index - labels) != null) {
                        showPopWindows(view, rows.get(index - labels), false, null);
                    }
                }

                // Consumed even when no menu was shown, for example on label or header rows.
                return true;
            }
        });
        // 设置 输入框的hint 为 “搜索聊天记录”
        mEditText.setHint(InternationalizationHelper.getString("JX_SearchChatLog"));
        // Drives search: each edit either runs a new query or restores the normal list.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button appears for any text, spaces included.
                if (s.toString().length() > 0) {
                    delete_tv.setVisibility(View.VISIBLE);
                } else {
                    delete_tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty and restores the normal list.
                String content = s.toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    queryChatMessage(content);
                } else {
                    updataListView();
                }
            }
        });
        // The fragment receives auth and send-state callbacks until onDestroy removes it.
        ListenerManager.getInstance().addAuthStateChangeListener(this);
        ListenerManager.getInstance().addChatMessageListener(this);
        // Custom actions plus connectivity changes feed mUpdateReceiver.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.briretia.weichat.action.msg_ui_update");
        updateFilter.addAction("notify_msg_subscript");
        updateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        updateFilter.addAction("not_authorized");
        // Registered on the hosting activity, so onDestroy must unregister it there.
        getActivity().registerReceiver(mUpdateReceiver, updateFilter);
    }

    /**
     * Created with the creating thread's looper; used here only to post runnables, which onDestroy
     * cancels together.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int repeatCount = msg.what;
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEventBus(EventMessageTapyBean event) {
        // Only an event whose delete flag is "1" triggers a recount of the three header badges.
        if (event.getIsDelet().equals("1")) {
            updateNumData();
        }
    }

    /**
     * 更新数字
     */
    public void updateNumData() {
        // Counts stored entries of types "1", "2" and "3" for the current user and shows each
        // count on its header badge.
        numTapyOne = (int) MessageTapyBeanDao.getInstance().getMessageTapyBeanCount(coreManager.getSelf().getUserId(), "1");
        numTapyTow = (int) MessageTapyBeanDao.getInstance().getMessageTapyBeanCount(coreManager.getSelf().getUserId(), "2");
        numTapyThree = (int) MessageTapyBeanDao.getInstance().getMessageTapyBeanCount(coreManager.getSelf().getUserId(), "3");
        // The three badges follow the same order as the three counts.
        UiUtils.updateNum(main_one_tv, numTapyOne);
        UiUtils.updateNum(main_tow_tv, numTapyTow);
        UiUtils.updateNum(main_three_tv, numTapyThree);

    }


    private PopupWindowList mPopupWindowList;
    private SelectionFrame mSelectionFrame;

    /**
     * 长按点击出菜单
     */
    private void showPopWindows(View view, Friend friend, boolean isLabelLong, Label label) {
        // A label row offers a single delete item; a chat row offers pin or unpin first and delete
        // second.
        List<String> datas = new ArrayList<>();
        // With isLabelLong true the friend argument is null and only the label is used.
        if (isLabelLong) {
            datas.add("删除");
        } else {
            // Top time 0 means not pinned, so the first item offers pinning.
            if (friend.getTopTime() == 0) {
                datas.add("置顶");
            } else {
                datas.add("取消置顶");
            }
            datas.add("删除");
        }

        // One popup is created lazily and reused, with anchor, items and listener reset on each
        // show.
        if (mPopupWindowList == null) {
            mPopupWindowList = new PopupWindowList(view.getContext());
        }
        // The menu anchors to the pressed row view.
        mPopupWindowList.setAnchorView(view);
        mPopupWindowList.setItemData(datas);
        mPopupWindowList.setModal(true);
        mPopupWindowList.show();
        // The listener is replaced on every show so it acts on the row just pressed.
        mPopupWindowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For a label menu any item deletes the label, because it has only one.
                if (isLabelLong) {
                    deleteLabel(label);
                } else {
                    // Index 0 is always the pin toggle for chat rows, so every other index means
                    // delete.
                    if (i == 0) { // 点击了“置顶”或“取消置顶”
                        toTop(friend);
                    } else { // 点击了“删除”
                        toDelet(friend);
                    }
                }

                mPopupWindowList.hide();

            }
        });
    }

    private void toTop(Friend ItemFriend) {
        // Pinning stores the current time as top time; unpinning resets it.
        if (ItemFriend.getTopTime() == 0) {
            FriendDao.getInstance().updateTopFriend(ItemFriend.getUserId(), System.currentTimeMillis());
        } else {
            FriendDao.getInstance().resetTopFriend(ItemFriend.getUserId());
        }
        //更新下好友数据
        loadDatas();
        loadData();
        updataListView();
    }

    private void toDelet(Friend ItemFriend) {
        // 删除会话记录，但是好友还在
        String loginUserId = coreManager.getSelf().getUserId();
        // A one-to-one chat loses its stored messages and summary; a group chat keeps its messages
        // and only its summary is reset.
        if (ItemFriend.getRoomFlag() == 0) {
            // 单聊，需要将聊天信息也清空
            FriendDao.getInstance().resetFriendMessage(loginUserId, ItemFriend.getUserId());
            ChatMessageDao.getInstance().deleteMessageTable(loginUserId, ItemFriend.getUserId());
        } else {
            // 群聊，只需要清空显示的信息就可以了
            FriendDao.getInstance().resetFriendMessage(loginUserId, ItemFriend.getUserId());
        }
        // The unread count of the removed chat is broadcast so the total badge elsewhere can be
        // adjusted.
        if (ItemFriend.getUnReadNum() > 0) {
            MsgBroadcast.broadcastMsgNumUpdate(getActivity(), false, ItemFriend.getUnReadNum());
        }
        // 并且重置置顶时间
        FriendDao.getInstance().resetTopFriend(ItemFriend.getUserId());

        // Removed from the working list in memory instead of reloading; setData in updataListView
        // then drops the row.
        mFriendList.remove(ItemFriend);
        updataListView();
    }

    private void deleteLabel(Label label) {
        // Server delete request needs the session token and the label's group id.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("groupId", label.getGroupId());
        // The progress dialog is dismissed on both response and error paths.
        DialogHelper.showDefaulteMessageProgressDialog(getActivity());
        HttpUtils.get().url(coreManager.getConfig().FRIENDGROUP_DELETE)
                .params(params)
                .build()
                .execute(new BaseCallback<Label>(Label.class) {

                    @Override
                    public void onResponse(ObjectResult<Label> result) {
                        DialogHelper.dismissProgressDialog();
                        // Only result code 1 removes the label locally and reloads; other codes
                        // leave the list as it was.
                        if (result.getResultCode() == 1) {
                            LabelDao.getInstance().deleteLabel(mLoginUserId, label.getGroupId());
                            refresh();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                    }
                });
    }

    /**
     * 读取本地数据库的会话列表
     */

    private void loadDatas() {
        LogUtils.e("loadDatas", mFriendList.size() + "++++++++++++++++++++++++");
        // The old list is emptied before the reference is replaced; the adapter is unaffected
        // because it holds its own copy.
        if (mFriendList != null) {
            mFriendList.clear();
        }
        // Loading the full list ends any search view.
        search = false;
        // The DAO result is cast, so the query must return an ArrayList.
        mFriendList = (ArrayList<Friend>) FriendDao.getInstance().getNearlyFriendMsg(mLoginUserId);
        List<Friend> removeList = new ArrayList<>();
        if (!mFriendList.isEmpty()) {
            for (int i = 0; i < mFriendList.size(); i++) {
                Friend friend = mFriendList.get(i);
                if (friend != null) {
                    // The fixed id "10001" and the user's own id are kept out of the list,
                    // collected first and removed after the loop.
                    if (friend.getUserId().equals("10001") || friend.getUserId().equals(mLoginUserId)) {
                        removeList.add(friend);
                    }
                }
            }
        }
        mFriendList.removeAll(removeList);
        // newFriend keeps its previous value when the new list is empty.
        if (!mFriendList.isEmpty()) {
            newFriend = mFriendList.get(0);
        }
    }

    /**
     * 清空消息数量，刷新UI
     */
    private void clearMessageNum(Friend ItemFriend, boolean updatelist) {
        LogUtils.e("EEE clearMessageNum", mFriendList.size() + "++++++++++++++++++++++++");
        // The passed object is zeroed even when it is not an element of mFriendList, such as a
        // label member.
        ItemFriend.setUnReadNum(0);
        // Marks the chat read in the database so later loads also show zero.
        FriendDao.getInstance().markUserMessageRead(mLoginUserId, ItemFriend.getUserId());
        //更新UI
        MainActivity mainActivity = (MainActivity) getActivity();
        // The main activity recomputes its own unread badges from the updated data.
        if (mainActivity != null) {
            mainActivity.updateNumData();
        }

        // Matches by user id because search results and label members are different objects from
        // the list rows.
        for (Friend friend : mFriendList) {
            if (Objects.equals(friend.getUserId(), ItemFriend.getUserId())) {
                friend.setUnReadNum(0);
                // The list is redrawn only when the friend is a plain chat row; label members
                // under a label strip are not redrawn here.
                if (updatelist) {
                    updataListView();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_right:
                // A new popup is built on each tap, with this fragment as its click listener,
                // which is how the menu item cases below reach onClick.
                mMessagePopupWindow = new MessagePopupWindow(getActivity(), this, coreManager);
                // Measuring first gives the popup's width before it is shown, needed for the
                // offset.
                mMessagePopupWindow.getContentView().measure(0, 0);
                // Shifts the popup left so its right edge sits 40 px right of the button's centre.
                // Example: width 400 and button width 100 give an x offset of -(400 - 50 - 40) =
                // -310, so the right edge lands at 90 px from the button's left.
                mMessagePopupWindow.showAsDropDown(v, -(mMessagePopupWindow.getContentView().getMeasuredWidth() - v.getWidth() /2 - 40), 0);
                break;
            // These menu ids come from the popup, so each case assumes mMessagePopupWindow was
            // created by the title button tap.
            case R.id.add_friends:
                mMessagePopupWindow.dismiss();
                startActivity(new Intent(getActivity(), UserSearchActivity.class));
                break;
            case R.id.scanning:
                mMessagePopupWindow.dismiss();
                MainActivity.requestQrCodeScan(getActivity());
                break;
            case R.id.search_public_number:
                mMessagePopupWindow.dismiss();
                PublicNumberSearchActivity.start(requireContext());
                break;
            case R.id.create_group:
                // 我的多人聊天
                mMessagePopupWindow.dismiss();
                startActivity(new Intent(getActivity(), SelectContactsActivity.class));
                break;
            case R.id.near_person:
                mMessagePopupWindow.dismiss();
                startActivity(new Intent(getActivity(), NearPersonActivity.class));
                break;
            case R.id.receipt_payment:
                mMessagePopupWindow.dismiss();
                startActivity(new Intent(getActivity(), PaymentActivity.class));
                break;
            /*清空搜索内容*/
            case R.id.delete_tv:
                // Emptying the box makes the TextWatcher restore the normal list.
                mEditText.setText("");
                break;
            // 断网提示，button点击事件
            case R.id.net_error_ll:
                // Opens the system settings screen so the user can restore a connection.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;

            // The three header entries open the same notice screen with notice types 0, 1 and 2.
            case R.id.order_layout:
                Intent intentOrder = new Intent(context, PlatFormNoticeActivity.class);
                intentOrder.putExtra("notice_type", 0);
                startActivity(intentOrder);
                break;
            case R.id.related_to_me_tv_layout:
                Intent intentRelatedToMe = new Intent(context, PlatFormNoticeActivity.class);
                intentRelatedToMe.putExtra("notice_type", 1);
                startActivity(intentRelatedToMe);
                break;
            case R.id.message_layout:
                Intent intentMessage = new Intent(context, PlatFormNoticeActivity.class);
                intentMessage.putExtra("notice_type", 2);
                startActivity(intentMessage);
                break;
            case R.id.tv_title_center:
                // The return value is ignored; when offline the tap just offers a reconnect.
                hardLine();
                break;
        }
    }

    /**
     * 搜索功能
     */
    ArrayList<Friend> searchFriendList = new ArrayList<>();

    /**
     * Searches the stored chat records of every recent chat for the text and shows one row per
     * hit, without label rows.
     */
    private void queryChatMessage(String content) {
        searchFriendList.clear();
        // Read fresh from the database, so the search also covers label members and the ids
        // filtered out by loadDatas.
        List<Friend> nearlyFriendList = FriendDao.getInstance().getNearlyFriendMsg(mLoginUserId);
        // 接着在聊天记录中查询字符串
        for (int i = 0; i < nearlyFriendList.size(); i++) {
            Friend tempFriend = nearlyFriendList.get(i);
            ArrayList<Friend> friendList;
            // Each result is a Friend row built from a matching message; a chat may give several
            // rows.
            friendList = (ArrayList<Friend>) ChatMessageDao.getInstance().queryChatMessageByContent(tempFriend, content);
            if (friendList != null && friendList.size() > 0) {
                searchFriendList.addAll(friendList);
            }
        }
        // Set before the adapter update so click handlers index searchFriendList with no label
        // offset.
        search = true;
        // An empty label list puts the search rows at adapter position 0 onward.
        mAdapter.setData(searchFriendList, new ArrayList<>());
    }

    /**
     * 更新数据
     */
    private void updataListView() {
        // Resetting the flag here keeps it in step with the non-search data handed to the adapter.
        search = false;


        ArrayList<Friend> friendListCopy = new ArrayList<>();
        ArrayList<Label> labelListCopy = new ArrayList<>();
        friendListCopy.addAll(mFriendList);
        labelListCopy.addAll(mLabelList);
        // setData copies both lists, so later changes to mFriendList or mLabelList reach the
        // screen only through another call.
        mAdapter.setData(mFriendList, mLabelList);
    }


    @Override
    public void onMessageSendStateChange(int messageState, String msgId) {
        /**消息发送结果回执*/
        if (!this.acceptMsgId.equals(msgId)) {
            // Redraws the current lists at once, then loadData rebuilds labels and posts a second
            // redraw.
            updataListView();
            loadData();
            acceptMsgId = msgId;
        }

    }

    /**
     * Id of the last send receipt handled; a repeated receipt for the same id is ignored, while
     * any new id triggers a refresh.
     */
    private String acceptMsgId = "";

    @Override
    public boolean onNewMessage(String from, ChatMessage message, boolean isGroupMsg) {
        // Returns false and does no list work; list updates for incoming messages come from the
        // msg_ui_update broadcast.
        return false;
    }

    @Override
    public void onAuthStateChange(int authState) {
        AppLog.e("EEEE authState " + authState + " ");
        // The callback's argument is only logged; the title follows the shared current state, as
        // in onResume.
        int status = XmppConnectionManager.mXMPPCurrentState;
        // Returns early if the callback arrives before initActionBar has found the title view.
        if (mTvTitle == null) {
            return;
        }
        // Same mapping as onResume: 0 and 1 connecting, 2 online, anything else offline.
        if (status == 0 || status == 1) {
            findViewById(R.id.pb_title_center).setVisibility(View.VISIBLE);
            mTvTitle.setText(InternationalizationHelper.getString("JXMsgViewController_GoingOff"));
        } else if (status == 2) {
            // Being signed in also hides the offline warning, closes any open reconnect dialog and
            // reloads labels.
            MainActivity.isAuthenticated = true;
            findViewById(R.id.pb_title_center).setVisibility(View.GONE);
            mTvTitle.setText(InternationalizationHelper.getString("JXMsgViewController_OnLine"));
            mNetErrorLl.setVisibility(View.GONE);
            // Dismissed only when showing, since the dialog may never have been created.
            if (mSelectionFrame != null && mSelectionFrame.isShowing()) {
                mSelectionFrame.dismiss();
            }
            // Once signed in, the labels are fetched from the server.
            refreshLabelListFromService();
        } else {
            findViewById(R.id.pb_title_center).setVisibility(View.GONE);
            mTvTitle.setText(InternationalizationHelper.getString("JXMsgViewController_OffLine"));
        }
    }

    /**
     * 手动连接，点击“重新连接”
     */
    public boolean hardLine() {
        // Returns false when signed in so callers continue; otherwise it shows the reconnect
        // dialog and returns true so callers stop.
        if (XmppConnectionManager.mXMPPCurrentState == 2) {
            return false;
        }
        // A new dialog replaces the reference each time, so onAuthStateChange always dismisses the
        // latest one.
        mSelectionFrame = new SelectionFrame(getActivity());
        // Cancel does nothing; confirm tries to reconnect.
        mSelectionFrame.setSomething(getString(R.string.app_name), getString(R.string.connect_by_hand), new SelectionFrame.OnSelectionFrameClickListener() {
            @Override
            public void cancelClick() {

            }

            @Override
            public void confirmClick() {
                // When the core service is not bound yet, relogin sets it up again instead of
                // restarting it.
                if (!coreManager.isServiceReady()) {
                    Log.e("zq", "CoreService为空，重新绑定");
                    // The else branch runs only while the activity is attached.
                    coreManager.relogin();          // 绑定本地服务
                } else {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        // 确保创建了本地服务，并且本地服务还是活着的，才尝试重新连接xmpp
                        coreManager.logout();           // 断掉xmpp连接
                        // After logout the stored user supplies the credentials for a fresh
                        // service start.
                        User loginUser = coreManager.getSelf();
                        if (loginUser != null) {
                            Log.e("zq", "重新启动服务");
                            // From Android 8 on, a background start needs startForegroundService;
                            // older versions use startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(getActivity(),
                                        CoreService.getIntent(getActivity(), loginUser.getUserId(),
                                                loginUser.getPassword(), loginUser.getNickName()));
                            } else {
                                getActivity().startService(CoreService.getIntent(getActivity(), loginUser.getUserId(),
                                        loginUser.getPassword(), loginUser.getNickName()));    // 启动本地服务
                            }
                        } else {
                            Log.e("zq", "本地用户数据空了");
                            Toast.makeText(getActivity(), "本地用户数据空了", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        // Shown before returning true, so the caller's abort always has a visible reason.
        mSelectionFrame.show();
        return true;
    }


    /**
     * Last counts read by updateNumData for the three header badges.
     */
    int numTapyOne;
    int numTapyTow;
    int numTapyThree;

    /**
     * 一级标签
     */
    private ArrayList<Label> mLabelList = new ArrayList<>();

    /**
     * Serves label rows first, then chat rows, from its own copies of both lists; it also reads
     * allFriendList from the fragment for each label's members.
     */
    class MessageListAdapter extends BaseAdapter {
        /**
         * Private copies filled by the constructor and setData, so the fragment may clear or
         * replace its lists without breaking the list view.
         */
        private ArrayList<Friend> sFriendList = new ArrayList<>();
        private ArrayList<Label> sLabelList = new ArrayList<>();
        Context context;

        /**
         * Copies the given lists at construction; the fragment passes empty ones.
         */
        public MessageListAdapter(Context context, ArrayList<Friend> friendList, ArrayList<Label> labelList) {
            this.context = context;
            sFriendList.addAll(friendList);
            sLabelList.addAll(labelList);
        }

        @Override
        public int getCount() {
            // Label rows and chat rows share one row layout, so the count is their sum.
            return sFriendList.size() + sLabelList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions 0 to label count minus 1 are labels. Example: with 2 labels, position 2 is
            // chat row 0.
            if (position <= sLabelList.size() - 1) {
                return sLabelList.get(position);
            } else {
                return sFriendList.get(position - sLabelList.size());
            }
        }

        /**
         * Clears and refills both copies, then redraws; an empty label list makes every row a chat
         * row.
         */
        public void setData(ArrayList<Friend> friend, ArrayList<Label> label) {
            sFriendList.clear();
            sLabelList.clear();
            sFriendList.addAll(friend);
            sLabelList.addAll(label);
            notifyDataSetChanged();
            AppLog.e("EEE " + sFriendList.size() + "++++++++++++++++++++++++");
        }


        @Override
        public long getItemId(int position) {
            // The item click handlers rely on the id equalling the adapter position.
            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyMessageViewHolder holder;
            // A recycled view keeps its holder in the view tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.row_nearly_message_adapter, null);
                holder = new MyMessageViewHolder(convertView);
                convertView.setTag(holder);
                // A label row gets an empty avatar adapter on creation, later filled with members.
                if (position < sLabelList.size()) {
                    CategoryAdapter categoryAdapter = new CategoryAdapter(new ArrayList<>());

                    holder.label_hlv.setTag(categoryAdapter);
                    holder.label_hlv.setAdapter(categoryAdapter);
                }
                AppLog.e("EEEE " + TimeUtils.sk_time_current_time01());
            } else {
                holder = (MyMessageViewHolder) convertView.getTag();
            }

            // The label branch hides the chat part of the shared layout and shows the label title
            // and avatar strip.
            if (position <= sLabelList.size() - 1) {
                Label label = (Label) sLabelList.get(position);
                holder.label_ll.setVisibility(View.VISIBLE);
                holder.rl_warp.setVisibility(View.GONE);
                holder.label_tv.setText(label.getGroupName());
                // A new horizontal layout manager is set on every bind of a label row.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                holder.label_hlv.setLayoutManager(linearLayoutManager);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                // Assumes allFriendList is ordered like the label list, which loadData keeps by
                // inserting member lists at matching indexes.
                List<Friend> friendList = allFriendList.get(position);

                // 复用时更新标签下的好友列表
                CategoryAdapter categoryAdapter = (CategoryAdapter) holder.label_hlv.getTag();
                // A recycled chat row has no adapter tag, so one is created; an existing one just
                // gets the new members.
                if (categoryAdapter == null) {
                    CategoryAdapter categoryAdapter1 = new CategoryAdapter(friendList);
                    holder.label_hlv.setTag(categoryAdapter1);
                    holder.label_hlv.setAdapter(categoryAdapter1);
                } else {
                    categoryAdapter.setCategoryBeans(friendList);
                }

                // Long-pressing the label title offers deleting the label; returning false leaves
                // the event unconsumed.
                holder.label_ll.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showPopWindows(v, null, true, label);

                        return false;
                    }
                });
            } else {
                // Chat rows start after the label rows, so the label count is subtracted.
                final Friend friend = sFriendList.get(position - sLabelList.size());
                holder.label_ll.setVisibility(View.GONE);
                holder.rl_warp.setVisibility(View.VISIBLE);
                // A value of 1 shows the do-not-disturb icon.
                if (1 == friend.getOfflineNoPushMsg()) {
                    holder.not_push_ll.setVisibility(View.VISIBLE);
                } else {
                    holder.not_push_ll.setVisibility(View.GONE);
                }

                final MyMessageViewHolder finalHolder = holder;
                // The quick-reply button sends a text message straight from the list.
                holder.replay_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For groups, status 1, 2 or 3 shows a tip and stops; status 0 continues.
                        if (friend.getRoomFlag() != 0) {
                            int groupStatus = friend.getGroupStatus();
                            if (1 == groupStatus) {
                                // 被踢
                                TipDialog tipDialog = new TipDialog(requireActivity());
                                tipDialog.setmConfirmOnClickListener(getString(R.string.tip_been_kick), null);
                                tipDialog.show();
                                return;
                            } else if (2 == groupStatus) {
                                // 群已解散
                                TipDialog tipDialog = new TipDialog(requireActivity());
                                tipDialog.setmConfirmOnClickListener(getString(R.string.tip_disbanded), null);
                                tipDialog.show();
                                return;
                            } else if (3 == groupStatus) {
                                // 群已禁用
                                TipDialog tipDialog = new TipDialog(requireActivity());
                                tipDialog.setmConfirmOnClickListener(getString(R.string.tip_group_disable_by_service), null);
                                tipDialog.show();
                                return;
                            }
                        }
                        // No reply dialog opens while the chat service is logged out.
                        if (!coreManager.isLogin()) {
                            ToastUtil.showToast(requireContext(), R.string.tip_xmpp_offline);
                            return;
                        }
                        // The dialog title includes the shown nickname, and the row's preview text
                        // is passed in as well.
                        DialogHelper.verify(requireActivity(), getString(R.string.title_replay_place_holder, finalHolder.nick_name_tv.getText().toString()), finalHolder.content_tv.getText().toString(), new VerifyDialog.VerifyClickListener() {
                            @Override
                            public void cancel() {
                                KeyboardUtils.hideInputSoft(context, finalHolder.content_tv);
                            }

                            @Override
                            public void send(String content) {
                                KeyboardUtils.hideInputSoft(context, finalHolder.content_tv);
                                // An empty reply is refused with a toast.
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtil.showToast(requireContext(), R.string.tip_replay_empty);
                                    return;
                                }
                                // Login is checked again because it may have dropped while the
                                // dialog was open.
                                if (!coreManager.isLogin()) {
                                    Reporter.unreachable();
                                    ToastUtil.showToast(requireContext(), R.string.tip_xmpp_offline);
                                    return;
                                }
                                // Looks up the user's own member record in this room to decide
                                // whether a mute applies.
                                RoomMember roomMember = RoomMemberDao.getInstance().getSingleRoomMember(friend.getRoomId(), mLoginUserId);
                                // With a member record of role 3, or no record, a room talk time
                                // later than now in seconds blocks the send; other roles skip the
                                // check.
                                if (roomMember != null && roomMember.getRole() == 3) {
                                    if (friend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
                                        ToastUtil.showToast(context, InternationalizationHelper.getString("HAS_BEEN_BANNED"));
                                        return;
                                    }
                                } else {
                                    if (roomMember == null) { // 该群中的禁言
                                        if (friend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
                                            ToastUtil.showToast(context, InternationalizationHelper.getString("HAS_BEEN_BANNED"));
                                            return;
                                        }
                                    }
                                }
                                // Type 1 is sent; the comment marks it as a text message.
                                ChatMessage message = new ChatMessage();
                                //文字消息类型
                                message.setType(1);
                                //设置发送方UserID为自己的ID
                                message.setFromUserId(mLoginUserId);
                                //设置发送方姓名
                                message.setFromUserName(coreManager.getSelf().getNickName());
                                message.setContent(content);
                                // The read-and-delete setting is stored per chat and user pair,
                                // defaulting to 0.
                                message.setIsReadDel(PreferenceUtils.getInt(context, "message_read_fire" + friend.getUserId() + mLoginUserId, 0));

                                // Only non-group messages get a from id, chosen by the stored
                                // resource preference, which defaults to true.
                                if (1 != friend.getRoomFlag()) {
                                    boolean isResource = PreferenceUtils.getBoolean(MyApplication.getContext(), "RESOURCE_TYPE", true);
                                    if (isResource) {
                                        message.setFromId("android");
                                    } else {
                                        message.setFromId("youjob");
                                    }
                                }

                                if (1 == friend.getRoomFlag()) {
                                    // 群组
                                    message.setToUserId(friend.getUserId());

                                    // Record timeout -1 or 0 gives delete time -1; otherwise the
                                    // delete time is now plus the timeout in days converted to
                                    // seconds. Example: 7 days gives now + 604800.
                                    if (friend.getChatRecordTimeOut() == -1 || friend.getChatRecordTimeOut() == 0) {
                                        message.setDeleteTime(-1L);
                                    } else {
                                        // The product is cast to long after the multiplication.
                                        message.setDeleteTime(TimeUtils.sk_time_current_time() + (long) (friend.getChatRecordTimeOut() * 24 * 60 * 60));
                                    }
                                } else {
                                    // For a device chat the message is addressed to the user's own
                                    // id with the device id in toId, and no delete time is set.
                                    if (friend.getIsDevice() == 1) {
                                        message.setToUserId(mLoginUserId);
                                        message.setToId(friend.getUserId());
                                    } else {
                                        // 单聊
                                        message.setToUserId(friend.getUserId());
                                        if (friend.getChatRecordTimeOut() == -1 || friend.getChatRecordTimeOut() == 0) {
                                            message.setDeleteTime(-1L);
                                        } else {
                                            message.setDeleteTime(TimeUtils.sk_time_current_time() + (long) (friend.getChatRecordTimeOut() * 24 * 60 * 60));
                                        }
                                    }
                                }
                                // Encryption is a per-user preference, off by default.
                                if (PreferenceUtils.getBoolean(requireContext(), "isEncrypt" + mLoginUserId, false)) {
                                    message.setIsEncrypt(1);
                                } else {
                                    message.setIsEncrypt(0);
                                }
                                // The resend budget depends on the message type.
                                message.setReSendCount(ChatMessageDao.fillReCount(message.getType()));
                                // A random UUID with its dashes removed serves as the packet id,
                                // 32 hex characters.
                                message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                                message.setTimeSend(TimeUtils.sk_time_current_time());
                                // The message is stored locally before it is sent.
                                ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getFromUserId(), message.getToUserId(), message);

                                // Finds the row in the adapter's copy; sending happens inside this
                                // match.
                                for (Friend f : sFriendList) {
                                    if (f.getUserId().equals(friend.getUserId())) {
                                        // Groups send as a room message with a "name: text"
                                        // preview; one-to-one chats send directly and preview only
                                        // the text.
                                        if (1 == friend.getRoomFlag()) {
                                            // 群聊
                                            coreManager.sendMucChatMessage(message.getToUserId(), message);
                                            f.setContent(message.getFromUserName() + ": " + message.getContent());
                                        } else {
                                            // 单聊
                                            coreManager.sendChatMessage(message.getToUserId(), message);
                                            f.setContent(message.getContent());
                                        }
                                        // Passing false skips a list redraw here.
                                        clearMessageNum(friend, false);
                                        friend.setTimeSend(TimeUtils.sk_time_current_time());
                                        // Moves the chat to the front of mFriendList; the adapter
                                        // shows that order only after the next updataListView.
                                        mFriendList.remove(friend);
                                        mFriendList.add(0, friend);
                                        break;
                                    }
                                }
                            }
                        });
                    }
                });

                // Fills both avatar views; which one is visible is left to AvatarHelper.
                AvatarHelper.getInstance().displayAvatarForRevise(coreManager.getSelf().getUserId(), friend, holder.avatar, holder.avatar_imgS1);
                // A non-empty remark name wins over the nickname.
                holder.nick_name_tv.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
                holder.time_tv.setText(TimeUtils.getFriendlyTimeDesc(getActivity(), friend.getTimeSend()));
                holder.tip_tv.setVisibility(View.GONE);
                // Only group rows can show the mention tips: 1 for a personal mention, 2 for a
                // mention of all members.
                if (friend.getRoomFlag() != 0) {
                    if (friend.getIsAtMe() == 1) {
                        holder.tip_tv.setText("[有人@我]");
                        holder.tip_tv.setVisibility(View.VISIBLE);
                    } else if (friend.getIsAtMe() == 2) {
                        holder.tip_tv.setText("[@全体成员]");
                        holder.tip_tv.setVisibility(View.VISIBLE);
                    }
                }
                // Type 1 previews are cleaned of markup; other types are shown with a link prefix.
                if (friend.getType() == 1) {
                    // 去除掉html标签
                    CharSequence cc;
                    // Text with "{" after the start is read as a "sender:JSON" pair split at the
                    // first colon. Example: "Tom:{"content":"hi"}" shows "Tom:hi"; without JSON
                    // after the colon the raw text stays.
                    if (friend.getContent() != null && friend.getContent().contains("{") && friend.getContent().indexOf("{") > 0) {
                        String[] strings = friend.getContent().split(":", 2);
                        if (strings.length == 2 && strings[1].contains("{")) {
                            JSONObject parseObject = JSONObject.parseObject(strings[1]);
                            cc = strings[0] + ":" + parseObject.getString("content");
                        } else {
                            cc = friend.getContent();
                        }
                    } else if (friend.getContent() != null && friend.getContent().contains("{") && friend.getContent().indexOf("{") == 0) {
                        // Text starting with "{" is parsed as JSON for its content field; a parse
                        // error falls back to the plain-text path below.
                        try {
                            JSONObject parseObject = JSONObject.parseObject(friend.getContent());
                            cc = parseObject.getString("content");
                        } catch (Exception e) {
                            String content1 = StringUtils.replaceSpecialChar(friend.getContent());
                            cc = HtmlUtils.transform200SpanString(content1.replaceAll("\n", "\r\n"), true);
                        }
                    } else {
                        // Plain text has special characters replaced and line breaks turned into
                        // CRLF before span conversion.
                        String content1 = StringUtils.replaceSpecialChar(friend.getContent());
                        cc = HtmlUtils.transform200SpanString(content1.replaceAll("\n", "\r\n"), true);
                    }
                    // A preview holding the draft marker has its first occurrence removed and
                    // shows the draft tip.
                    if (cc.toString().contains("&8824")) {
                        cc = cc.toString().replaceFirst("&8824", "");
                        holder.tip_tv.setText(InternationalizationHelper.getString("JX_Draft"));
                        holder.tip_tv.setVisibility(View.VISIBLE);
                    }
                    holder.content_tv.setText(cc);
                } else { //链接消息需要分割
                    // Non-text previews get the same JSON handling with a link prefix. Example:
                    // "Tom:{"content":"hi"}" shows "Tom:[链接] hi".
                    if (friend.getContent() != null && friend.getContent().contains("{") && friend.getContent().indexOf("{") == 0) {
                        JSONObject parseObject = JSONObject.parseObject(friend.getContent());
                        String content = parseObject.getString("content");
                        holder.content_tv.setText("[链接] " + content);
                    } else if (friend.getContent() != null && friend.getContent().contains("{") && friend.getContent().indexOf("{") > 0) {
                        String[] strings = friend.getContent().split(":", 2);
                        String content;
                        if (strings.length == 2 && strings[1].contains("{")) {
                            JSONObject parseObject = JSONObject.parseObject(strings[1]);
                            content = strings[0] + ":[链接] " + parseObject.getString("content");
                        } else {
                            content = friend.getContent();
                        }
                        holder.content_tv.setText(content);
                    } else {
                        holder.content_tv.setText(friend.getContent());
                    }
                }

                // The reply button is shown only when UiUtils.updateNum left the unread badge
                // hidden, so the two never appear together.
                UiUtils.updateNum(holder.num_tv, friend.getUnReadNum());
                if (holder.num_tv.getVisibility() == View.VISIBLE) {
                    holder.replay_iv.setVisibility(View.GONE);
                } else {
                    holder.replay_iv.setVisibility(View.VISIBLE);
                }
                // Tapping the avatar opens a person's profile or the group details.
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (friend.getRoomFlag() == 0) {
                            // The fixed ids "10000" and "10001" and device chats have no profile
                            // to open.
                            if (friend.getUserId().equals("10000") || friend.getUserId().equals("10001") || friend.getIsDevice() == 1) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), BasicInfoActivity.class);
                            intent.putExtra("userId", friend.getUserId());
                            startActivity(intent);
                        } else {
                            // Group details open only for status 0.
                            if (friend.getGroupStatus() != 0) {
                                return;
                            }
                            // 跳转至群详情
                            Intent intent = new Intent(getActivity(), RoomInfoActivity.class);
                            intent.putExtra("userId", friend.getUserId());
                            startActivity(intent);
                        }
                    }
                });
                // The second avatar view gets the same behaviour as the first.
                holder.avatar_imgS1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (friend.getRoomFlag() == 0) {
                            if (friend.getUserId().equals("10000") || friend.getUserId().equals("10001") || friend.getIsDevice() == 1) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), BasicInfoActivity.class);
                            intent.putExtra("userId", friend.getUserId());
                            startActivity(intent);
                        } else {
                            if (friend.getGroupStatus() != 0) {
                                return;
                            }
                            // 跳转至群详情
                            Intent intent = new Intent(getActivity(), RoomInfoActivity.class);
                            intent.putExtra("userId", friend.getUserId());
                            startActivity(intent);
                        }
                    }
                });

                // Pinned chats, top time non-zero, get a grey background; others keep the ripple
                // selector.
                if (friend.getTopTime() == 0) {
                    holder.rl_warp.setBackgroundResource(R.drawable.list_selector_background_ripple);
                } else {
                    holder.rl_warp.setBackgroundResource(R.color.Grey_200);
                }
            }
            return convertView;


        }

        /**
         * Holds the views of both halves of the shared row layout, so one holder serves label and
         * chat rows alike.
         */
        class MyMessageViewHolder {
            NineGridImageView avatar;
            TextView num_tv;
            TextView nick_name_tv;
            TextView content_tv;
            TextView time_tv;
            TextView tip_tv;
            RelativeLayout rl_warp;
            View replay_iv;
            View not_push_ll;
            ImageView avatar_imgS1;
            /*item_label*/
            LinearLayout label_ll;
            TextView label_tv;
            MyRecyclerView label_hlv;

            /**
             * Looks up every view once when a row is first inflated.
             */
            MyMessageViewHolder(View convertView) {
                avatar = (NineGridImageView) convertView.findViewById(R.id.avatar_imgS);
                num_tv = (TextView) convertView.findViewById(R.id.num_tv);
                nick_name_tv = (TextView) convertView.findViewById(R.id.nick_name_tv);
                content_tv = (TextView) convertView.findViewById(R.id.content_tv);
                time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                tip_tv = (TextView) convertView.findViewById(R.id.item_message_tip);
                rl_warp = (RelativeLayout) convertView.findViewById(R.id.item_friend_warp);
                replay_iv = (View) convertView.findViewById(R.id.replay_iv);
                not_push_ll = (View) convertView.findViewById(R.id.not_push_iv);
                avatar_imgS1 = (ImageView) convertView.findViewById(R.id.avatar_imgS1);
                //初始化label_item
                label_ll = (LinearLayout) convertView.findViewById(R.id.label_ll);
                label_tv = (TextView) convertView.findViewById(R.id.label_tv);
                label_hlv = (MyRecyclerView) convertView.findViewById(R.id.label_hlv);

            }
        }

    }

    /**
     * 标签下好友头像的横向列表
     */
    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Built from the fragment's context when the adapter is created.
         */
        private LayoutInflater mInflater;
        List<Friend> friendList;

        /**
         * The list is kept by reference, not copied; it must not be null, since getItemCount reads
         * its size.
         */
        public CategoryAdapter(List<Friend> friendList) {
            this.friendList = friendList;

            mInflater = LayoutInflater.from(getContext());
        }

        /**
         * Swaps in a recycled label row's new members and redraws the strip.
         */
        public void setCategoryBeans(List<Friend> friendList) {
            this.friendList = friendList;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each item is one avatar with its unread badge.
            View view = mInflater.inflate(R.layout.adapter_lable, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only ItemViewHolder instances are created, so the cast holds.
            final ItemViewHolder logicHolder = (ItemViewHolder) holder;
            // Entries can be null when a label lists a user with no local friend record. Such rows
            // stay in the count and show only the default avatar.
            Friend friend = friendList.get(position);
            if (friend == null) {
                // Clearing Glide's pending load and the listener keeps a recycled view from
                // showing the previous member's avatar or opening that chat.
                Glide.clear(logicHolder.label_avatar_img);
                logicHolder.label_avatar_img.setImageResource(R.drawable.avatar_normal);
                logicHolder.label_avatar_img.setOnClickListener(null);
                UiUtils.updateNum(logicHolder.num_tv, 0);
                return;
            }
            // The position is stored on the item view as its tag.
            logicHolder.itemView.setTag(position);
            UiUtils.updateNum(logicHolder.num_tv, friend.getUnReadNum());

            // The avatar URL is built from the user id; placeholder and error both show the
            // default avatar.
            String mainUrl = AvatarHelper.getAvatarUrl(friend.getUserId(), true);
            Glide.with(getActivity()).load(mainUrl).asBitmap().placeholder(R.drawable.avatar_normal).error(R.drawable.avatar_normal).into(logicHolder.label_avatar_img);

            UiUtils.updateNum(logicHolder.num_tv, friend.getUnReadNum());
            // Opens the member's chat the same way a chat row tap does.
            logicHolder.label_avatar_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While offline the reconnect dialog appears instead.
                    if (hardLine()) {
                        return;
                    }

                    // 点击Item收起软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(findViewById(R.id.message_fragment).getWindowToken(), 0);
                    }

                    Intent intent = new Intent();
                    // Same rule as the list: room flag 0 opens a one-to-one chat, others open the
                    // group chat.
                    if (friend.getRoomFlag() == 0) {
                        intent.setClass(getActivity(), ChatActivity.class);
                        intent.putExtra("friend", friend);
                    } else {
                        intent.setClass(getActivity(), MucChatActivity.class);
                        intent.putExtra("userId", friend.getUserId());
                        intent.putExtra("nickName", friend.getNickName());
                    }
                    // Uses the fragment's current search flag to pick the extras.
                    if (search) {
                        intent.putExtra("isserch", true);
                        intent.putExtra("jilu_id", friend.getTimeSend());
                    } else {
                        intent.putExtra("new_msg_number", friend.getUnReadNum());
                    }
                    startActivity(intent);

                    // Called even when the count is already zero; since label members are not in
                    // mFriendList, the main list is not redrawn.
                    clearMessageNum(friend, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Null entries are counted too, so each label member keeps a slot.
            return friendList.size();
        }


        /**
         * Binds the badge and round avatar of one member item.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView num_tv;
            CircleImageView label_avatar_img;

            public ItemViewHolder(View view) {
                super(view);
                num_tv = (TextView) view.findViewById(R.id.num_tv);
                label_avatar_img = (CircleImageView) view.findViewById(R.id.label_avatar_img);
            }
        }
    }


    /// 每个标签下的好友列表
    ArrayList<List<Friend>> allFriendList = new ArrayList<>();

    /**
     * 含最新会话好友的标签，排在最前
     */
    ArrayList<Label> oneceOrderList = new ArrayList<>();
    /**
     * Labels whose member list is empty; loadData removes them from the shown labels. Together
     * with allFriendList, one member list per shown label in label order, and oneceOrderList,
     * labels holding newFriend, it is filled only by loadData.
     */
    ArrayList<Label> deletOrderList = new ArrayList<>();


    /**
     * Builds the label rows and their member lists, puts labels containing newFriend first, saves
     * that order, and removes label members from the plain chat list; requires loadDatas to have
     * run for newFriend and mFriendList.
     */
    private void loadData() {
        //先清数据
        dateFriendList.clear();
        // Member lists are rebuilt from scratch each call, indexed like the final label order.
        allFriendList.clear();
        mLabelList.clear();

        oneceOrderList.clear();
        // Starts from every stored label of the current user.
        mLabelList.addAll(LabelDao.getInstance().getAllLabels(mLoginUserId));
        int k = 0;
        int m = 0;
        // k counts labels holding newFriend before this one and m counts them including this one,
        // so m greater than k marks a hit.
        for (int i = 0; i < mLabelList.size(); i++) {
            Label label = mLabelList.get(i);
            // The member ids are stored as a JSON array string on the label.
            List<String> nowUserIdList = JSON.parseArray(label.getUserIdList(), String.class);//这个是userIdList
            // Labels without members get no member list and are removed from the label list below,
            // so indexes stay aligned.
            if (nowUserIdList.size() == 0) {
                // 没有成员的标签不展示
                deletOrderList.add(label);
                continue;
            }

            List<Friend> categoryBeanList = new ArrayList<>();
            for (int j = 0; j < nowUserIdList.size(); j++) {
                // Entries may be null for users without a local friend record; they still take a
                // slot.
                Friend friend = FriendDao.getInstance().getFriend(mLoginUserId, nowUserIdList.get(j));
                categoryBeanList.add(friend);
                if (newFriend != null) {
                    // When a member is the newest chat, that member moves to the front of both the
                    // id list and the member list.
                    if (newFriend.getUserId().equals(nowUserIdList.get(j))) {
                        m++;
                        // Removing at j and reinserting at 0 shifts only earlier items, so the
                        // loop's next index is unaffected.
                        nowUserIdList.remove(j);
                        nowUserIdList.add(0, newFriend.getUserId());

                        categoryBeanList.remove(j);
                        categoryBeanList.add(0, newFriend);
                        // The reordered ids are written back onto the label so the saved label
                        // also lists the newest chat first.
                        label.userIdList = JSONArray.toJSONString(nowUserIdList);
                        oneceOrderList.add(label);
                    }
                }
            }
            // A label with a hit is inserted after earlier hits, others are appended. Example:
            // labels A, B and C with hits in B and C give A, then B before A, then C at index 1:
            // B, C, A.
            if (m > k) {
                allFriendList.add(k, categoryBeanList);
            } else {
                allFriendList.add(categoryBeanList);

            }
            // Carries the hit count to the next label.
            k = m;
        }
        // Taking hit and empty labels out and putting hit labels back at the front gives the same
        // order as allFriendList, e.g. B, C, A.
        mLabelList.removeAll(oneceOrderList);
        mLabelList.removeAll(deletOrderList);

        // Hit labels keep their relative order at the front.
        mLabelList.addAll(0, oneceOrderList);
        /**
         * 将加入新消息的标签排在第一位
         */
        LabelDao.getInstance().refreshLabel(mLoginUserId, mLabelList);


        // Gathers every plain chat row whose user appears in any label, skipping null members.
        for (int j = 0; j < allFriendList.size(); j++) {
            List<Friend> categoryBeanList1 = allFriendList.get(j);
            for (int t = 0; t < categoryBeanList1.size(); t++) {
                // Null entries are members without a local friend record.
                if (categoryBeanList1.get(t) == null) {
                    continue;
                }
                String userId = categoryBeanList1.get(t).getUserId();
                // Matches by user id because label members come from a separate query.
                for (int z = 0; z < mFriendList.size(); z++) {
                    if (mFriendList.get(z).getUserId().equals(userId)) {
                        if (!dateFriendList.contains(mFriendList.get(z))) {
                            dateFriendList.add(mFriendList.get(z));
                        }
                    }
                }
            }
        }

        // Chats inside a label are shown only in that label's avatar strip, not as plain rows.
        mFriendList.removeAll(dateFriendList);
        // Before initView has created the list and adapter there is nothing to redraw; the fields
        // keep the new data.
        if (mScrollListView == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }

        // myHandler belongs to the main thread, so the adapter is updated there.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //更新listview
                updataListView();
            }
        }, 10);


    }

    /**
     * 从服务器刷新标签列表
     */
    private void refreshLabelListFromService() {
        // Fetches the user's labels from the server with the session token.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The callback delivers a list result of Label objects.
        HttpUtils.get().url(coreManager.getConfig().FRIENDGROUP_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<Label>(Label.class) {
                    @Override
                    public void onResponse(ArrayResult<Label> result) {
                        // On result code 1 the server list replaces the stored labels and loadData
                        // rebuilds the rows; other codes and errors leave the list unchanged.
                        if (result.getResultCode() == 1) {
                            List<Label> data = result.getData();
                            // loadData runs without loadDatas here, so friends already moved into
                            // label strips stay out of the plain list until the next full reload.
                            LabelDao.getInstance().refreshLabel(mLoginUserId, data);
                            loadData();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });

    }


}
