/*
 * Lists the user's topics in a pull-to-refresh list, fetched page by page from GETLIST, and opens
 * editors or content lists from it. requestData asks for the page in pageIndex and appends what
 * arrives to mList, which the adapter shows directly. A pull-down, or an UpdateSpecialEvent from
 * the bus, clears the list and starts again at page 0, while a pull-up asks for the next page. Two
 * buttons open the publishing screen for a new picture or video topic.
 */
package com.briretia.weichat.fragment.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.briretia.weichat.R;
import com.briretia.weichat.TopicAdapter;
import com.briretia.weichat.bean.publish.TopicBean;
import com.briretia.weichat.bean.publish.UpdateSpecialEvent;
import com.briretia.weichat.ui.base.EasyFragment;
import com.briretia.weichat.ui.publish.SpecialPublishActivity;
import com.briretia.weichat.ui.publish.ThematicContentListActivity;
import com.briretia.weichat.ui.publish.ThematicContentVidioListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 专题-全部: every topic of the user whatever its status, as the status tabs list theirs.
 */
public class AllSpecialTopicFragMent extends EasyFragment implements View.OnClickListener {
    private TopicAdapter adapter;
    private PullToRefreshListView pullist;
    /**
     * Shared with the adapter, which renders it in place, so every change is followed by
     * notifyDataSetChanged.
     */
    private final List<TopicBean.ResultBean> mList = new ArrayList<>();
    /**
     * A zero-based page number sent to the server. A pull-up raises it before asking, and a failed
     * request lowers it again.
     */
    private int pageIndex = 0;
    private String pageSize = "20";

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_all_special_topic;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        // initView must come first because the response callback uses pullist and adapter.
        initView();
        requestData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        pullist = findViewById(R.id.pull_refresh_list);
        adapter = new TopicAdapter(getContext(), mList);
        adapter.setOnEditListner(position -> {
            Intent intent = new Intent(getContext(), SpecialPublishActivity.class);
            intent.putExtra("ResultBean", mList.get(position));
            startActivity(intent);
        });
        pullist.setAdapter(adapter);
        findViewById(R.id.add_pictrue_tv).setOnClickListener(this);
        findViewById(R.id.add_vidio_tv).setOnClickListener(this);
        pullist.setOnItemClickListener((parent, view, position, id) -> {
            // The entry is picked from mList by the row's id. Type "0" opens the picture content
            // list; any other type, an empty type or a missing entry opens the video one.
            TopicBean.ResultBean resultBean = mList.get((int) id);
            Intent intent;
            if (resultBean != null && !TextUtils.isEmpty(resultBean.getType()) && "0".equals(resultBean.getType())) {
                intent = new Intent(getActivity(), ThematicContentListActivity.class);
            } else {
                intent = new Intent(getActivity(), ThematicContentVidioListActivity.class);
            }
            intent.putExtra("ResultBean", resultBean);
            startActivity(intent);
        });
        pullist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is emptied before the request so that page 0 replaces the old entries
                // instead of being appended after them.
                mList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 0;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is appended to what is already shown.
                pageIndex++;
                requestData();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_pictrue_tv || view.getId() == R.id.add_vidio_tv) {
            Intent intent = new Intent(getContext(), SpecialPublishActivity.class);
            // The picture button passes type "0" and the video button "1", the same values the
            // item click checks.
            intent.putExtra("type", view.getId() == R.id.add_pictrue_tv ? "0" : "1");
            startActivity(intent);
        }
    }

    private void requestData() {
        Map<String, String> params = new HashMap<>();
        // Needs a signed-in status, because the access token is read from it on every request.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", pageSize);
        HttpUtils.get().url(coreManager.getConfig().GETLIST)
                .params(params)
                .build()
                .execute(new BaseCallback<TopicBean>(TopicBean.class) {
                    @Override
                    public void onResponse(ObjectResult<TopicBean> result) {
                        // Ends the refresh indicator on both outcomes, so a pull never stays
                        // spinning.
                        pullist.onRefreshComplete();
                        // An empty or missing page adds nothing and leaves pageIndex where it is.
                        if (result.getData() != null && result.getData().getResult() != null
                                && result.getData().getResult().size() > 0) {
                            mList.addAll(result.getData().getResult());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        pullist.onRefreshComplete();
                        // Undoes the pull-up's increment so the same page is asked for again. A
                        // failed page 2 sets pageIndex back to 1, and the next pull-up retries 2;
                        // a failed page 0 stays 0.
                        if (pageIndex > 0) pageIndex--;
                    }
                });
    }

    /**
     * Runs on the main thread and does the same reset as a pull-down, so posting an
     * UpdateSpecialEvent reloads the list from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloBus(UpdateSpecialEvent event) {
        mList.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 0;
        requestData();
    }
}
