/*
 * Shows a video topic's items from the server in a pull-to-refresh list; an item can be edited,
 * and adding is allowed only while the list is empty. onCreate reads the topic id and type from
 * the "ResultBean" extra, builds the views and adapter, then loads the list into the shared mlist
 * through setData. While a video is being sent, a SendVidioEvent of type 2 replaces the list with
 * a local placeholder built from a "Sendvidio" cache entry keyed by file path. Type 1 or 0 drops
 * that entry and reloads from the server. EventBus registration lasts from onCreate to onDestroy.
 */
package com.briretia.weichat.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.ThematicContentVidioListAdapter;
import com.briretia.weichat.bean.live.ThematicContentListBean;
import com.briretia.weichat.bean.publish.SendVidioEvent;
import com.briretia.weichat.bean.publish.TopicBean;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtil;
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
 * 专题内容列表
 */
public class ThematicContentVidioListActivity extends BaseActivity implements View.OnClickListener {
    PullToRefreshListView pull_refresh_list;
    ThematicContentVidioListAdapter adapter;
    /**
     * Shared with the adapter and refilled in place; it holds either the server items or the
     * single placeholder.
     */
    List<ThematicContentListBean.BodiesBean> mlist = new ArrayList<>();
    // 是否还有下一页
    private boolean hasNextPage = false;
    private LayoutInflater mInflater;
    private TextView add_tv;
    private TextView tvTitle;
    private TextView tv_nodata;
    private String iD;
    private String type;
    /**
     * Replaced by the server's bodies in setData; the initial empty list applies only until the
     * first response.
     */
    private List<ThematicContentListBean.BodiesBean> list = new ArrayList<>();
    private TopicBean.ResultBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thematic_content_list);
        EventBus.getDefault().register(this);
        bean = getIntent().getParcelableExtra("ResultBean");
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            iD = bean.getId();
        }
        if (bean != null && !TextUtils.isEmpty(bean.getType())) {
            type = bean.getType();
        }
        initActionBar();
        initView();
        initData();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("内容列表");
    }

    private void initView() {
        adapter = new ThematicContentVidioListAdapter(this, mlist);
        // The adapter reports edits by position, which indexes mlist directly, so the rows must
        // match mlist's order.
        adapter.setOnEditListener(new ThematicContentVidioListAdapter.onEditListener() {
            @Override
            public void onEdit(int position) {
                Intent intent = new Intent(ThematicContentVidioListActivity.this, PublishVidioActivity.class);
                ThematicContentListBean.BodiesBean bean = mlist.get(position);
                intent.putExtra("BodiesBean", bean);
                intent.putExtra("id", iD);
                // Besides the item and topic id, the video publisher gets the "isRemove" marker
                // and the item's sort value as a string.
                intent.putExtra("isRemove", "isRemove");
                intent.putExtra("sort", bean.getSort() + "");
                AppLog.e("EEEEEE " + bean.getSort());
                startActivity(intent);
            }
        });
        pull_refresh_list = findViewById(R.id.pull_refresh_list);
        tv_nodata = findViewById(R.id.tv_nodata);
        mInflater = LayoutInflater.from(this);
        add_tv = (TextView) findViewById(R.id.add_tv);
        add_tv.setOnClickListener(this);
        pull_refresh_list.setAdapter(adapter);
        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEventBus(SendVidioEvent data) {
        AppLog.e("EEEEE " + data.type);
        // Type 2 shows a local placeholder for a video still being sent. Type 1 (sent) or 0
        // (failed) means sending finished: the cache entry is dropped and the list reloads from
        // the server.
        if (data.type == 2) {
            if (!TextUtils.isEmpty(data.filePath)) {
                // Cache store named "Sendvidio", whose entries are keyed by the video's file path.
                CommonSp commonSp = new CommonSp(this, "Sendvidio");
                String value = commonSp.getValue(data.filePath, "");
                // 以 * 分隔的缓存信息
                String[] split = value.split("\\*");
                AppLog.e("EEEEE " + commonSp.getValue(data.filePath, ""));

                ThematicContentListBean.BodiesBean bean = new ThematicContentListBean.BodiesBean();
                bean.setUrl(data.filePath);
                if (split != null && split.length > 1 && split[1] != null && !TextUtils.isEmpty(split[1])) {
                    bean.setText(split[1]);
                } else if (split != null && split.length > 2 && split[2] != null) {
                    TextUtils.isEmpty(split[2]);
                }
                // Status "2" marks the placeholder, matching the in-progress event type.
                bean.setSendStatus("2");
                // The placeholder replaces every row, which keeps the one-video rule that onClick
                // enforces.
                mlist.clear();
                mlist.add(bean);
                AppLog.e("EEEE " + mlist.size() + "  " + mlist.get(0).getText());
                // Visibility is set by hand here, since setData is not used for the placeholder.
                pull_refresh_list.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        } else if (data.type == 1 || data.type == 0) {
            CommonSp commonSp = new CommonSp(this, "Sendvidio");
            if (!TextUtils.isEmpty(data.filePath)) {
                // The finished file's cache entry is removed so a later event does not rebuild an
                // old placeholder.
                commonSp.remove(data.filePath);
            }
            // The reload replaces the placeholder with the server's list, whether sending
            // succeeded or failed.
            initData();
        }
    }

    /**
     * No progress dialog is used; the callbacks only end the pull indicator and report errors.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", iD);
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().GETTHEMATICCONTENTLIST)
                .params(params)
                .build()
                .execute(new BaseCallback<ThematicContentListBean>(ThematicContentListBean.class) {

                    @Override
                    public void onResponse(ObjectResult<ThematicContentListBean> result) {
                        pull_refresh_list.onRefreshComplete();
                        if (result.getResultCode() == 1 && result.getData() != null) {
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
     * Same refill as the server path: clear mlist, add the bodies, then show the list or the empty
     * text. Null or empty bodies leave mlist empty and show tv_nodata.
     */
    private void setData(ThematicContentListBean data) {
        if (mlist != null && mlist.size() > 0) {
            mlist.clear();
        }
        list = data.getBodies();
        if (list != null && list.size() > 0) {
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
            case R.id.add_tv:
                if (!TextUtils.isEmpty(type)) {
                    //视频
                    if (mlist.size() < 1 && "1".equals(type)) {
                        Intent intent = new Intent(this, PublishVidioActivity.class);
                        intent.putExtra("id", iD);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ends event delivery, so a later SendVidioEvent no longer touches this
        // closed screen's views.
        EventBus.getDefault().unregister(this);
    }
}
