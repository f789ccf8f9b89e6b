/*
 * Shows a paged list of the user's messages loaded from the server, with pull-to-refresh for the
 * first page and pull-up for more. Each response is appended to mlist, the same list the adapter
 * displays. Tapping a row opens the message's details or its link. It also deletes any matching
 * locally stored record of type "2", posts an event and refreshes the adapter. The fragment
 * registers on the default EventBus in onCreate and unregisters in onDestroy, and the request
 * callbacks use the views that initView looks up.
 */
package com.briretia.weichat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.NoticeOrderListAdapter;
import com.briretia.weichat.bean.message.EventMessageTapyBean;
import com.briretia.weichat.bean.message.MessageBean;
import com.briretia.weichat.bean.message.MessageTapyBean;
import com.briretia.weichat.bean.message.NoticeOrderBean;
import com.briretia.weichat.db.dao.MessageTapyBeanDao;
import com.briretia.weichat.ui.base.BaseEasyFragment;
import com.briretia.weichat.ui.message.MessageDetailsActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类的用途 介绍消息界面
 */

public class AboutMeMessageFragment extends BaseEasyFragment {
    private TextView tv_loading, tv_nodata;
    private PullToRefreshListView mListView;
    private NoticeOrderListAdapter mAdapter;
    private LayoutInflater mInflater;
    /**
     * Zero-based page sent to the server. Pull-up increments it and pull-down resets it to 0. A
     * failed request steps it back, so a failed pull-up to page 2 returns it to 1 and the next
     * pull-up asks for page 2 again.
     */
    private int pageIndex = 0;
    private String pageSize = "10";
    public String mTelephone;
    private String param;
    private TextView tvContent;

    public static AboutMeMessageFragment newInstance(String param) {
        AboutMeMessageFragment fragment = new AboutMeMessageFragment();
        return fragment;
    }

    /**
     * The same object is handed to the adapter in initContent, so every change here must be
     * followed by notifyDataSetChanged for the list to redraw.
     */
    ArrayList<MessageBean> mlist = new ArrayList<>();
    /**
     * Local records for the current user with type "2", also passed to the adapter; the item click
     * reloads them after deletions.
     */
    List<MessageTapyBean> messageTapylist = new ArrayList<>();

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isFirstCreate) {
        // Empties the message list whenever the hosting activity is created.
        mlist.clear();
    }

    protected void initView(View view, Bundle savedInstanceState) {

        mInflater = LayoutInflater.from(getActivity());
        initUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(String eventMessageTapyBean) {
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_notice_order;
    }

    @Override
    protected void initData() {
        // Requests one page of messages with the access token, page index and page size as query
        // parameters.
        Map<String, String> params = new HashMap();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize);
        HttpUtils.get().url(coreManager.getConfig().GETMYMESSAGELIST)
                .params(params)
                .build()
                .execute(new BaseCallback<NoticeOrderBean>(NoticeOrderBean.class) {

                    @Override
                    public void onResponse(ObjectResult<NoticeOrderBean> result) {
                        // Both branches hide the loading text and end the refresh, so the spinner
                        // stops whether or not the server reports success.
                        tv_loading.setVisibility(View.GONE);
                        mListView.onRefreshComplete();
                        // Result code 1 counts as success; any other code shows the server's
                        // message and leaves the list unchanged.
                        if (result.getResultCode() == 1) {
                            showData(result);
                        } else {
                            ToastUtils.showToast(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        tv_loading.setVisibility(View.GONE);
                        mListView.onRefreshComplete();
                        // The guard keeps pageIndex from going below 0 when the first page fails.
                        if (pageIndex > 0) pageIndex--;
                        ToastUtils.showToast(e.getMessage());
                    }
                });
    }

    private void showData(ObjectResult<NoticeOrderBean> result) {
        List<MessageBean> message = result.getData().getMessage();
        // A non-empty page is appended. An empty page after page 0 shows a no-more-data toast,
        // while an empty first page is left to the empty-view check below.
        if (message.size() > 0) {
            mlist.addAll(message);
            mAdapter.notifyDataSetChanged();
        } else {
            if (pageIndex != 0) {
                ToastUtils.showToast("没有数据了!");
            }
        }
        // Tests the adapter's whole data set, not the latest page, so an empty page 3 after
        // earlier pages loaded keeps the list visible.
        if (mAdapter.getData().size() <= 0) {
            mListView.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        } else {
            tv_nodata.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        findView();
        initContent();
        // Until the first response arrives, the list is hidden and only the loading text shows.
        mListView.setVisibility(View.GONE);
        tv_loading.setVisibility(View.VISIBLE);
    }

    private void initContent() {
        messageTapylist.clear();
        messageTapylist.addAll(MessageTapyBeanDao.getInstance()
                .getDevice(coreManager.getSelf().getUserId(), "2"));
        mAdapter = new NoticeOrderListAdapter(getActivity(), mlist,messageTapylist);
        mListView.setAdapter(mAdapter);
        mListView.setDividerPadding(20);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long id) {
                // The row id is used as the index into both the adapter data and mlist.
                toNoticeDetial((int) id);
                String mpackId=mlist.get((int) id).getMessgeId();
                // Each stored record whose packet id equals the tapped message's id is deleted,
                // and one event carrying "1" is posted per match.
                for (int i=0;i<messageTapylist.size();i++){
                    if (mpackId.equals(messageTapylist.get(i).getPacketId())){
                        MessageTapyBeanDao.getInstance().deleteFriend(mpackId);
                        EventBus.getDefault().post(new EventMessageTapyBean("1"));
                        AppLog.e("EEE ");
                    }
                }
                // Reloads from the database after the deletions so the adapter shows the current
                // records.
                messageTapylist.clear();
                messageTapylist.addAll(MessageTapyBeanDao.getInstance()
                        .getDevice(coreManager.getSelf().getUserId(), "2"));
                mAdapter.notifyDataSetChanged();
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets to the first page and empties the list before fetching, so page 0 is not
                // appended on top of the rows already shown.
                pageIndex = 0;
                if (mAdapter != null && mAdapter.getData().size() > 0) {
                    mlist.clear();
                    mAdapter.notifyDataSetChanged();
                }
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the next page; showData appends it below the rows already shown.
                pageIndex++;
                initData();
            }
        });
    }

    private void toNoticeDetial(int position) {
        MessageBean msgbean = (MessageBean) mAdapter.getData().get(position);
        // With no url, the whole bean goes to the details screen as "messageItem"; otherwise only
        // the url is passed to the web view screen.
        if (TextUtils.isEmpty(msgbean.getUrl())) {
            Intent intent = new Intent(getContext(), MessageDetailsActivity.class);
            intent.putExtra("messageItem", msgbean);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), CustomWebViewActivity.class);
            intent.putExtra("url", msgbean.getUrl());
            startActivity(intent);
        }
    }

    private void findView() {
        mListView = findViewById(R.id.pull_refresh_list);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_loading = findViewById(R.id.tv_loading);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
