/*
 * Shows a paged, pull-to-refresh list of live entries fetched from the server and opens the group
 * chat tied to a tapped entry. Pages are requested by initData using currentPage and pageSize, and
 * setData appends them to mlist, the list shared with the adapter. Pull-down resets to page 1 and
 * clears mlist; pull-up advances the page only while the last response reported another page.
 * Tapping an entry goes through getRoomInfo, which opens the chat directly when the user is
 * already a member locally. Otherwise it fetches the room and joins it through joinRoom before
 * opening LiveChatActivity.
 */
package com.briretia.weichat.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.LiveListAdapter;
import com.briretia.weichat.bean.EventCreateGroupFriend;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.live.LiveListBean;
import com.briretia.weichat.bean.message.MucRoom;
import com.briretia.weichat.broadcast.MucgroupUpdateUtil;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ToastUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class LiveListActivity extends BaseActivity implements View.OnClickListener {

    LiveListAdapter adapter;

    PullToRefreshListView pull_refresh_list;

    private TextView tv_nodata;

    private View mHeadView;

    private TextView tvTitle;

    private LayoutInflater mInflater;

    /**
     * Backing list handed to the adapter, so it must be changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<LiveListBean.ListBean> mlist = new ArrayList<>();

    /**
     * Holds only the page from the most recent response, not the accumulated rows.
     */
    private List<LiveListBean.ListBean> list;

    /**
     * Reset to 1 on pull-down and incremented on pull-up, so it always names the page the next
     * initData call requests.
     */
    private int currentPage = 1;//当前页为1
    int mLastFragmentId;
    TextView load_fragment;

    /**
     * Kept as a String because every request parameter goes into a Map of strings.
     */
    private String pageSize = "10";//默认每页显示条数


    /**
     * Copied from each response; it stays false until the first page arrives, so an early pull-up
     * only shows the no-more toast.
     */
    private boolean hasNextPage = false;
    String tapy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livelist);

        initActionBar();
        initView();
        initData();





    }

    private void initActionBar() {

        // The title bar is drawn from views in the layout, so the system bar is hidden to avoid
        // showing two.
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("赶村集");
    }

    private void initView() {


        adapter = new LiveListAdapter(this, mlist);

        pull_refresh_list = findViewById(R.id.pull_refresh_list);
        tv_nodata = findViewById(R.id.tv_nodata);
        mInflater = LayoutInflater.from(this);

        if (mHeadView != null){
            pull_refresh_list.getRefreshableView().removeHeaderView(mHeadView);
        }
        mHeadView = mInflater.inflate(R.layout.head_for_livelist, null);
        // The header is added as not selectable so taps on it do not reach the item click
        // listener; it is added before setAdapter, which older ListView versions require.
        pull_refresh_list.getRefreshableView().addHeaderView(mHeadView, null, false);

        pull_refresh_list.setAdapter(adapter);
        pull_refresh_list.getRefreshableView().setAdapter(adapter);



        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the adapter shows every loaded page, so index into the accumulated list
                getRoomInfo(mlist.get((int)id).getLiveGroupCode(),""+mlist.get((int)id).getLiveId(),mlist.get((int)id).getLiveStationCode().getValue());
            }
        });

        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing mlist before reloading makes setData append page 1 to an empty list
                // instead of duplicating rows already shown.
                currentPage = 1;
                mlist.clear();
                adapter.notifyDataSetChanged();
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasNextPage == true) {
                    currentPage++;
                    initData();
                } else {
                    ToastUtils.showToast("没有更多了");
                    // No request is issued on this branch, so the refresh indicator is ended here
                    // instead of in a callback.
                    refreshView.onRefreshComplete(1000);
                }

            }
        });


    }


    private void initData() {
        String sid = PreferenceUtils.getString(mContext, "currentSiteId");
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", "" + currentPage);
        params.put("pageSize", pageSize);
        params.put("uid", coreManager.getSelf().getUserId());
        params.put("sid", sid+"");
        // Both callbacks end the refresh indicator first, so the list never stays in its loading
        // state after a success or a failure.
        HttpUtils.get().url(coreManager.getConfig().LIVELIST)
                .params(params)
                .build()
                .execute(new BaseCallback<LiveListBean>(LiveListBean.class) {

                    @Override
                    public void onResponse(ObjectResult<LiveListBean> result) {
                        pull_refresh_list.onRefreshComplete();
                        // A result code of 1 is treated as success; any other code only shows the
                        // server message and leaves mlist unchanged.
                        if (result.getResultCode() == 1) {
                            setData(result.getData());
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        pull_refresh_list.onRefreshComplete();
                        ToastUtil.showToast(mContext, e.getMessage());
                    }
                });
    }


    /**
     * Example: page 1 returns 10 rows with hasNextPage true, so mlist holds 10; a pull-up gets
     * page 2 with 3 rows and mlist grows to 13. If a pull-down then returns an empty page, mlist
     * stays empty and the no-data text replaces the list.
     */
    private void setData(LiveListBean data) {
        list = data.getList();
        hasNextPage = data.isHasNextPage();
        // An empty page adds nothing, so rows from earlier pages remain visible and only the
        // no-data check below decides what is shown.
        if (list.size() > 0) {
            pull_refresh_list.setVisibility(View.VISIBLE);
            mlist.addAll(list);
            adapter.notifyDataSetChanged();
        }

        if (mlist.size() > 0) {
            tv_nodata.setVisibility(View.GONE);
        } else {
            adapter.notifyDataSetChanged();
            pull_refresh_list.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        }


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
        }


    }


    /**
     * A local group record with status 0 opens the chat at once with no network call. A record
     * with any other status has its friend entry and message table deleted, and then, just as when
     * no record exists, the room is fetched and joined again.
     */
    private void getRoomInfo(String roomId,String liveId,String liveStationCode) {


        // 是否已在此房间,存在直接进入
        Friend mucFriend = FriendDao.getInstance().getMucFriendByRoomId(coreManager.getSelf().getUserId(), roomId);
        if (null != mucFriend) {
            if (mucFriend.getGroupStatus() == 0) {
                interMucChat(mucFriend.getUserId(), mucFriend.getNickName(), liveId,liveStationCode);
                return;
            } else {
                // 已被封,修改本地数据
                FriendDao.getInstance().deleteFriend(coreManager.getSelf().getUserId(), mucFriend.getUserId());
                ChatMessageDao.getInstance().deleteMessageTable(coreManager.getSelf().getUserId(), mucFriend.getUserId());
            }
        }


        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);

        HttpUtils.get().url(coreManager.getConfig().ROOM_GET)
                .params(params)
                .build()
                .execute(new BaseCallback<MucRoom>(MucRoom.class) {

                    @Override
                    public void onResponse(ObjectResult<MucRoom> result) {

                        // joinRoom needs the room object, so a success code alone is not enough;
                        // the data must be non-null too.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            MucRoom room = result.getData();
                            joinRoom(room, coreManager.getSelf().getUserId(),liveId,liveStationCode);
                        } else {
                            ToastUtil.showErrorData(LiveListActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(LiveListActivity.this);
                    }
                });
    }



    /**
     * The room id is passed as userId together with isGroupChat true, so LiveChatActivity opens it
     * as a group conversation; the broadcast then asks other screens to refresh their group lists.
     */
    private void interMucChat(String mJid, String name, String liveId,String liveStationId) {

        Intent intent = new Intent(this, LiveChatActivity.class);
        intent.putExtra("userId", mJid);
        intent.putExtra("nickName", name);
        intent.putExtra("liveId", liveId);
        intent.putExtra("liveStationId", liveStationId);
        intent.putExtra("isGroupChat", true);
        startActivity(intent);
        MucgroupUpdateUtil.broadcastUpdateUi(this);
    }


    /**
     * A progress dialog is shown for the duration of the join and dismissed in both callbacks.
     * Type 1 is sent when the current user owns the room, for example when the room's userId
     * equals userId, and type 2 otherwise.
     */
    private void joinRoom(MucRoom mucRoom, String userId,String activeId,String urlStr) {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", mucRoom.getId());

        if (mucRoom.getUserId().equals(userId)) {
            params.put("type", "1");
        } else {
            params.put("type", "2");
        }
        // The room jid is recorded before the request and replaced with a fixed marker value if
        // the join fails or errors.
        MyApplication.mRoomKeyLastCreate = mucRoom.getJid();
        // 调用ROOM_JOIN将自己加入到房间
        HttpUtils.get().url(coreManager.getConfig().ROOM_JOIN)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {

                        DialogHelper.dismissProgressDialog();

                        if (result.getResultCode() == 1) {

                            // 发送一个event Message存入到新的聊天页面，订阅的地方进行创建
                            EventBus.getDefault().post(new EventCreateGroupFriend(mucRoom));
                            // Opening the chat 500 ms later, rather than at once, leaves time for
                            // the EventCreateGroupFriend subscriber to run first.
                            tvTitle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interMucChat(mucRoom.getJid(), mucRoom.getName(),activeId,urlStr);
                                }
                            }, 500);
                        } else {
                            MyApplication.mRoomKeyLastCreate = "'compatible";
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(LiveListActivity.this);
                        MyApplication.mRoomKeyLastCreate = "'compatible";
                    }
                });
    }
}
