/*
 * Shows a pull-to-refresh order list, or the no-data text when there is nothing to show. The list
 * starts empty and initData adds nothing, so initView hides the list, shows the no-data text, and
 * never attaches the adapter.
 */
package com.briretia.weichat.fragment.groupBuying;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.groupBuying.OrderAdapter;
import com.briretia.weichat.ui.base.EasyFragment;

import java.util.ArrayList;
import java.util.List;

public class Order1Fragment extends EasyFragment{
    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_order1;
    }
    PullToRefreshListView pull_refresh_list;
    TextView load_fragment;
    private TextView tv_nodata;
    /**
     * Created with the fragment, so it is never null here; its size alone decides which view is
     * shown.
     */
    List<Integer> list = new ArrayList<>();
    OrderAdapter adapter;
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isSavedInstance) {
        // initData runs first so anything it loads is already in list when initView chooses
        // between the list and the empty view.
        initData();
        initView();
    }

    private void initView() {
        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        load_fragment = (TextView) findViewById(R.id.load_fragment);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        if (list != null && list.size() > 0) {
            pull_refresh_list.setAdapter(adapter);
            tv_nodata.setVisibility(View.GONE);
        } else {
            pull_refresh_list.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {


    }
}
