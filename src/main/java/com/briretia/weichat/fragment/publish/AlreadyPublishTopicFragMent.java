/*
 * Lists the user's published topics (status 1) in a pull-to-refresh list, loading 20 per page from
 * the GETLIST endpoint. onActivityCreated builds the views and loads page 0. Pulling down, or any
 * UpdateSpecialEvent on the bus, empties mList and reloads from page 0, while pulling up asks for
 * the next page. Each successful page is appended to mList, which the TopicAdapter reads by
 * reference, so every change to mList is followed by notifyDataSetChanged. Row taps open a content
 * list chosen by topic type, and the edit callback and both add buttons open
 * SpecialPublishActivity.
 */
package com.briretia.weichat.fragment.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.TopicAdapter;
import com.briretia.weichat.bean.publish.TopicBean;
import com.briretia.weichat.bean.publish.UpdateSpecialEvent;
import com.briretia.weichat.ui.base.EasyFragment;
import com.briretia.weichat.ui.publish.SpecialPublishActivity;
import com.briretia.weichat.ui.publish.ThematicContentListActivity;
import com.briretia.weichat.ui.publish.ThematicContentVidioListActivity;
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
 * @Description 专题-已发布
 */
public class AlreadyPublishTopicFragMent extends EasyFragment implements View.OnClickListener {
    private TopicAdapter adapter;
    private TextView load_fragment;
    PullToRefreshListView pullist;
    /**
     * Shared by reference with the adapter, so any add or clear must be followed by
     * notifyDataSetChanged for the ListView to see it.
     */
    List<TopicBean.ResultBean> mList = new ArrayList<>();
    List<TopicBean.ResultBean> resultList = new ArrayList<>();
    private TextView add_pictrue_tv, add_vidio_tv;

    /**
     * Zero-based page number sent with each request: pull-up raises it, a failed request lowers it
     * again, and pull-down or a bus event resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Held as a String because the request params map only takes strings.
     */
    private String pageSize = "20";

    @Override
    protected void onActivityCreated(Bundle paramBundle, boolean isVisible) {
        // initView must run first, because the request callback uses pullist and the adapter it
        // creates.
        initView();
        requestData();
    }

    private void initView() {
        pullist = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);


        adapter = new TopicAdapter(getContext(), mList);
        adapter.setOnEditListner(new TopicAdapter.OnEditListner() {


            @Override
            public void onedit(int position) {


                // The position comes from the adapter's edit callback and indexes mList directly;
                // the whole bean travels under the key ResultBean.
                TopicBean.ResultBean chooseListBean = mList.get(position);
                Intent intent = new Intent(getContext(), SpecialPublishActivity.class);
                intent.putExtra("ResultBean", chooseListBean);
                startActivity(intent);

            }
        });
        pullist.setAdapter(adapter);
        load_fragment = (TextView) findViewById(R.id.load_fragment);
        add_pictrue_tv=(TextView) findViewById(R.id.add_pictrue_tv);
        add_pictrue_tv.setOnClickListener(this::onClick);
        add_vidio_tv=(TextView)findViewById(R.id.add_vidio_tv);

        add_vidio_tv.setOnClickListener(this::onClick);
        pullist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Indexes mList by the row id rather than the position argument, so this relies on
                // the adapter's item id matching the index in mList.
                TopicBean.ResultBean resultBean = mList.get((int) id);

                Intent intent;
                // Only a type of exactly "0" opens the image-text list; a null bean, an empty type
                // or any other value, such as "1", opens the video list.
                if (resultBean != null && !TextUtils.isEmpty(resultBean.getType()) && "0".equals(resultBean.getType())) {// type 0 图文编辑 1 视频
                    intent = new Intent(getActivity(), ThematicContentListActivity.class);
                } else {
                    intent = new Intent(getActivity(), ThematicContentVidioListActivity.class);
                }
                intent.putExtra("ResultBean", resultBean);
                startActivity(intent);


            }
        });

        pullist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Clearing before the request means page 0's rows land in an empty list instead of
                // after the old ones.
                mList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 0;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with pages 0 and 1 shown, pageIndex becomes 2 and that page's rows are
                // appended below.
                pageIndex++;
                requestData();
            }
        });


    }


    public void setDate(List<TopicBean.ResultBean> mBeans){

        // A null or empty page leaves mList and the adapter untouched, so a pull past the last
        // page adds nothing.
        if(mBeans!=null&&mBeans.size()>0){
            mList.addAll(mBeans);
            adapter.notifyDataSetChanged();



        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.add_pictrue_tv:

                // The picture button sends type "0" and the video button sends "1", the same codes
                // the row click branches on.
                jumpActivity("0");
                break;

            case R.id.add_vidio_tv:
                jumpActivity("1");

                break;


            default:
                break;
        }
    }

    private void jumpActivity(String  id) {



        Intent intent = new Intent(getContext(), SpecialPublishActivity.class);
        intent.putExtra("type", id);
        startActivity(intent);
    }
    private void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageIndex", "" + pageIndex);
        // Selects published topics; the sibling fragments query the same endpoint with 0 and 2.
        params.put("status", "1");//0未发布;1已发布;2已取消发布
        params.put("pageSize", pageSize);
        HttpUtils.get().url(coreManager.getConfig().GETLIST)
                .params(params)
                .build()
                .execute(new BaseCallback<TopicBean>(TopicBean.class) {


                    @Override
                    public void onResponse(ObjectResult<TopicBean> result) {


                        // Stops the refresh animation before the early return below, so it ends
                        // even when the body is empty.
                        pullist.onRefreshComplete();

                        // A missing result, data or list ends here without touching mList or
                        // pageIndex.
                        if (result == null || result.getData() == null || result.getData().getResult() == null) {
                            return;
                        }
                        List<TopicBean.ResultBean> resultBeans = result.getData().getResult();
                        resultList.addAll(resultBeans);
                        setDate(resultBeans);

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                        pullist.onRefreshComplete();
                        // Undoes the pull-up increment so the next pull retries the same page: at
                        // page 2, pull-up makes it 3, a failure brings it back to 2, and page 0
                        // stays at 0.
                        if (pageIndex > 0) pageIndex--;
                    }
                });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus keeps no reference to a destroyed
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)    // 在ui线程执行
    public void helloBus(UpdateSpecialEvent event) {
        mList.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 0;
        requestData();
    }

    @Override
    protected int inflateLayoutId() {
        // The same layout is inflated by all three topic fragments, so every id looked up in
        // initView must exist in it.
        return R.layout.fragment_all_special_topic;
    }
}
