/*
 * Loads the items of one topic from the server into a pull-to-refresh list and lets the user move,
 * pin, delete, edit or add items. onCreate reads the topic id and type from the "ResultBean"
 * extra, builds the views and adapter, then requests the list. Each load and each change request
 * ends in setData, which refills the shared mlist that the adapter draws from. The activity stays
 * registered with EventBus from onCreate to onDestroy, and a SendPicttreuEvent of type 1 clears
 * the list and reloads it. The add button opens the picture or video publisher according to the
 * topic type.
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
import com.briretia.weichat.adapter.ThematicContentListAdapter;
import com.briretia.weichat.bean.live.ThematicContentListBean;
import com.briretia.weichat.bean.publish.SendPicttreuEvent;
import com.briretia.weichat.bean.publish.TopicBean;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtil;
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
public class ThematicContentListActivity extends BaseActivity implements View.OnClickListener {
    PullToRefreshListView pull_refresh_list;
    ThematicContentListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so setData clears and refills it in place
     * instead of assigning a new list. The adapter would keep drawing the old list if the field
     * were reassigned.
     */
    List<ThematicContentListBean.BodiesBean> mlist = new ArrayList<>();
    // 是否还有下一页
    private boolean hasNextPage = false;
    private LayoutInflater mInflater;
    private TextView add_tv;
    private TextView tvTitle;
    private TextView tv_nodata;
    private TopicBean.ResultBean bean;
    /**
     * Topic id sent as "id" with every request and passed to the publish screens. It stays null
     * when the extra is missing or its id is empty.
     */
    private String iD;
    /**
     * Topic type; onClick treats "0" as picture and "1" as video.
     */
    private String type;
    private List<ThematicContentListBean.BodiesBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thematic_content_list);
        // Registered before any request starts, so an event posted while loading still reaches
        // this screen. This is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        bean = getIntent().getParcelableExtra("ResultBean");
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            iD = bean.getId();
        }
        if (bean != null && !TextUtils.isEmpty(bean.getType())) {
            type = bean.getType();
        }
        // initView must run before initData, because the request callbacks use pull_refresh_list
        // and adapter.
        initActionBar();
        initView();
        initData();
    }

    private void initActionBar() {
        // The system action bar is hidden; the layout's own title row with its back button takes
        // its place.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("内容列表");
    }

    private void initView() {
        adapter = new ThematicContentListAdapter(this, mlist);
        pull_refresh_list = findViewById(R.id.pull_refresh_list);
        tv_nodata = findViewById(R.id.tv_nodata);
        add_tv = findViewById(R.id.add_tv);
        add_tv.setOnClickListener(this);
        mInflater = LayoutInflater.from(this);
        // 上下移动
        adapter.setOnUplistner(new ThematicContentListAdapter.OnUplistner() {
            @Override
            public void onUplistner(ThematicContentListBean.BodiesBean data) {
                toChangeList(data, "1");
            }
        });
        adapter.setOnDownlistner(new ThematicContentListAdapter.OnDownlistner() {
            @Override
            public void onDownlistner(ThematicContentListBean.BodiesBean data) {
                toChangeList(data, "2");
            }
        });
        // 置顶
        adapter.setOnToplistner(new ThematicContentListAdapter.OnToplistner() {
            @Override
            public void onToplistner(ThematicContentListBean.BodiesBean data) {
                toChangeList(data, "3");
            }
        });
        // 删除
        adapter.setOnDeletelistner(new ThematicContentListAdapter.OnDeletelistner() {
            @Override
            public void onDeletelistner(ThematicContentListBean.BodiesBean data) {
                toChangeList(data, "4");
            }
        });
        // 编辑
        adapter.setOnEditlistner(new ThematicContentListAdapter.OnEditlistner() {
            @Override
            public void onEditlistner(ThematicContentListBean.BodiesBean data) {
                toEditActivity(data);
            }
        });
        pull_refresh_list.setAdapter(adapter);
        // Only pull-down from the top is enabled. There is no load-more, and every pull reloads
        // the whole list.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEventBus(SendPicttreuEvent data) {
        // Only type 1 is handled. Clearing and notifying first removes the old rows before the
        // reload returns.
        if (data.type == 1) {
            mlist.clear();
            adapter.notifyDataSetChanged();
            initData();
        }
    }

    /**
     * 编辑
     *
     * @param data
     */
    private void toEditActivity(ThematicContentListBean.BodiesBean data) {
        // Edit always opens the picture publisher, passing the item and the topic id.
        Intent intent = new Intent(this, PublishPictureActivity.class);
        intent.putExtra("BodiesBean", data);
        intent.putExtra("id", iD);
        startActivity(intent);
    }

    /**
     * 上、下移动，置顶、删除
     *
     * @param data
     * @param type 1,向上移动；2是向下移动；3是顶部；4是删除
     */
    private void toChangeList(ThematicContentListBean.BodiesBean data, String type) {
        // The dialog is dismissed in both callbacks, so it closes on success, server error and
        // network failure.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("id", iD);
        params.put("type", type);
        // The item is identified to the server by topic id plus its sort value; concatenation
        // turns the number into a string.
        params.put("sort", data.getSort() + "");
        HttpUtils.get().url(coreManager.getConfig().UPDATETHEMATICCONTENTLIST)
                .params(params)
                .build()
                .execute(new BaseCallback<ThematicContentListBean>(ThematicContentListBean.class) {

                    @Override
                    public void onResponse(ObjectResult<ThematicContentListBean> result) {
                        DialogHelper.dismissProgressDialog();
                        // The pull indicator is ended here as well, so its refreshing state is
                        // cleared however the request began.
                        pull_refresh_list.onRefreshComplete();
                        // Success needs code 1 and non-null data. The response carries the updated
                        // list, so setData redraws it without a second request.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            setData(result.getData());
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        pull_refresh_list.onRefreshComplete();
                        ToastUtil.showToast(mContext, e.getMessage());
                    }
                });
    }

    private void initData() {
        // The progress dialog also shows on every pull-to-refresh, and is closed in both callbacks
        // below.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("id", iD);
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().GETTHEMATICCONTENTLIST)
                .params(params)
                .build()
                .execute(new BaseCallback<ThematicContentListBean>(ThematicContentListBean.class) {

                    @Override
                    public void onResponse(ObjectResult<ThematicContentListBean> result) {
                        DialogHelper.dismissProgressDialog();
                        pull_refresh_list.onRefreshComplete();
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            setData(result.getData());
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        pull_refresh_list.onRefreshComplete();
                        ToastUtil.showToast(mContext, e.getMessage());
                    }
                });
    }

    /**
     * Replaces mlist with the server's bodies and switches between the list and the empty text.
     * For example, 3 bodies gives 3 rows and hides tv_nodata; null or empty bodies leave mlist
     * empty and show tv_nodata.
     */
    private void setData(ThematicContentListBean data) {
        // Clearing first means a reply with no bodies shows the empty state rather than the
        // previous items.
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
            // Notifying here lets the adapter drop the cleared rows before the list is hidden.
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
                // Nothing opens when type is empty or is neither "0" nor "1".
                if (!TextUtils.isEmpty(type)) {
                    //图片
                    if ("0".equals(type)) {
                        Intent intent = new Intent(this, PublishPictureActivity.class);
                        intent.putExtra("id", iD);
                        startActivity(intent);
                    }
                    //视频
                    else if ("1".equals(type)) {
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
        EventBus.getDefault().unregister(this);
    }
}
