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

public class MyImportantMessageFragment extends BaseEasyFragment {

    private LayoutInflater mInflater;
    private PullToRefreshListView mListView;
    public String mTelephone;
    private String param;
    private TextView tvContent;
    private NoticeOrderListAdapter mAdapter;
    private TextView tv_nodata;
    private TextView tv_loading;
    private int pageIndex = 0;//开始下标
    private String pageSize = "10";//一页显示几条
    ArrayList<MessageBean> mlist = new ArrayList<>();
    List<MessageTapyBean> messageTapylist = new ArrayList<>();

    public static MyImportantMessageFragment newInstance(String param) {
        MyImportantMessageFragment fragment = new MyImportantMessageFragment();
        return fragment;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isSupportVisible) {
        mlist.clear();
        initDatas();

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mInflater = LayoutInflater.from(getActivity());
        initUI();
        AppLog.e("EEEE " );
    }

    protected int inflateLayoutId() {
        return R.layout.fragment_notice_order;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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

    private void initDatas() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize);
        HttpUtils.get().url(coreManager.getConfig().GETNOTICEMESSAGELIST)
                .params(params)
                .build()
                .execute(new BaseCallback<NoticeOrderBean>(NoticeOrderBean.class) {
                    @Override
                    public void onResponse(ObjectResult<NoticeOrderBean> result) {
                        tv_loading.setVisibility(View.GONE);
                        mListView.onRefreshComplete();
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
                        if (pageIndex > 0) pageIndex--;
                        ToastUtils.showToast(e.getMessage());
                    }
                });
    }

    private void showData(ObjectResult<NoticeOrderBean> result) {
        List<MessageBean> list = result.getData().getMessage();
        if (list.size() > 0) {
            mlist.addAll(list);
            mAdapter.notifyDataSetChanged();
        } else {
            if (pageIndex != 0) ToastUtils.showToast("没有数据了!");
        }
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
        mListView.setVisibility(View.GONE);
        tv_loading.setVisibility(View.VISIBLE);
    }


    private void initContent() {
        messageTapylist.clear();
        messageTapylist.addAll(MessageTapyBeanDao.getInstance().getDevice(coreManager.getSelf().getUserId(), "3"));
        mAdapter = new NoticeOrderListAdapter(getActivity(), mlist,messageTapylist);
        mListView.setAdapter(mAdapter);
        mListView.setDividerPadding(20);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toNoticeDetial((int) id);

                String channel = mlist.get((int) id).getMessgeId();
                for (int i = 0; i < messageTapylist.size(); i++) {
                    if (channel.equals(messageTapylist.get(i).getPacketId())) {

                        MessageTapyBeanDao.getInstance().deleteFriend(channel);
                        EventBus.getDefault().post(new EventMessageTapyBean("1"));
                        AppLog.e("EEE ");
                    }
                }
                messageTapylist.clear();
                messageTapylist.addAll(MessageTapyBeanDao.getInstance().getDevice(coreManager.getSelf().getUserId(), "3"));
                mAdapter.notifyDataSetChanged();



            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                if (mAdapter != null && mAdapter.getData().size() > 0) {
                    mlist.clear();
                    mAdapter.notifyDataSetChanged();
                }
                initDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                initDatas();
            }
        });
    }

    private void toNoticeDetial(int position) {
        MessageBean messageBean = (MessageBean) mAdapter.getData().get(position);
        if (TextUtils.isEmpty(messageBean.getUrl())) {
            Intent intent = new Intent(getContext(), MessageDetailsActivity.class);
            intent.putExtra("messageItem", messageBean);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), CustomWebViewActivity.class);
            intent.putExtra("url", messageBean.getUrl());
            startActivity(intent);
        }
    }


    private void findView() {
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(String message) {
    }


}
