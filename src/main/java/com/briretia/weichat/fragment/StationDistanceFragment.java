/*
 * Loads nearby stations page by page from the server, using the stored location, and shows them in
 * a pull-to-refresh list with each row's distance. Pulling down clears everything and reloads page
 * 0; pulling up requests the next page. Every response is added to resultList, but it reaches the
 * visible mList only while isShow is false. steShow can later copy the accumulated results into
 * view. Tapping a row opens the service screen for that station.
 */
package com.briretia.weichat.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.station.SiteBycodeBean;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.ui.base.EasyFragment;
import com.briretia.weichat.ui.station.StationUserServiceActivity_2;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class StationDistanceFragment extends EasyFragment {

    /**
     * The same list object is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged updates the rows.
     */
    List<SiteBycodeBean> mList = new ArrayList<>();
    /**
     * Holds every page received since the last pull-down, whether or not it was displayed.
     */
    List<SiteBycodeBean> resultList = new ArrayList<>();
    PullToRefreshListView pullist;
    StationAdapter adapter;
    /**
     * While true, responses only accumulate in resultList and the visible rows stay unchanged.
     */
    boolean isShow;
    /**
     * Zero-based page number sent with each request.
     */
    private int pageIndex = 0;
    private String pageSize = "20";

    @Override
    protected void onActivityCreated(Bundle state, boolean rotating) {
        // Must come before initView, which attaches this adapter to the list.
        this.adapter = new StationAdapter(this.mList);
        this.initView();
        this.requestData();
    }

    private void initView() {
        this.pullist = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullist.setAdapter(adapter);
        pullist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from getItemId, which returns the adapter position, so it indexes
                // mList directly.
                SiteBycodeBean bean = mList.get((int) id);
                Intent intent = new Intent(getActivity(), StationUserServiceActivity_2.class);
                intent.putExtra("SiteBycodeBean", bean);
                startActivity(intent);
            }
        });
        pullist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Clears resultList too, so pages from before the refresh are not shown again by
                // steShow.
                mList.clear();
                resultList.clear();
                pageIndex = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Moved back by onError if the request fails, so the next pull-up retries the same
                // page.
                pageIndex++;
                requestData();
            }
        });
    }

    /**
     * Replaces the rows rather than appending; a null or empty list leaves the list empty.
     */
    public void setDate(List<SiteBycodeBean> list) {
        mList.clear();
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Appends one page; a null or empty page shows a toast instead and leaves the rows unchanged.
     */
    public void setRequestDate(List<SiteBycodeBean> list) {
        AppLog.e("EEEE ");
        if (list != null && list.size() > 0) {
            mList.addAll(list);
            this.adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showToast("没有数据了!");
        }
    }

    /**
     * Switching to false with results pending replaces the visible rows with all pages accumulated
     * in resultList.
     */
    public void steShow(boolean show) {
        isShow = show;
        if (adapter != null && !isShow && resultList.size() > 0)
            setDate(resultList);
    }

    /**
     * Reads straight from the list it was given; it keeps no copy.
     */
    class StationAdapter extends BaseAdapter {
        List<SiteBycodeBean> list;

        public StationAdapter(List<SiteBycodeBean> arrayList) {
            list = arrayList;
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
            // The position is the id, which lets the click handler look rows up by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SiteBycodeBean bean = list.get(position);
            MyViewHolder holder;
            // Reuses a recycled row's holder so the child views are found only once per inflated
            // row.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.adapter_station, null);
                holder = new MyViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            Drawable dralable = getResources().getDrawable(R.drawable.dizhi01);
            holder.user_num_tv.setCompoundDrawablesWithIntrinsicBounds(dralable, null, null, null);
            holder.station_name_tv.setText(bean.getName());
            holder.station_nametext_tv.setText(bean.getName() + "站点");
            // Rounds to two decimals, for example 3.14159 becomes round(314.159) = 314, then 314 /
            // 100.00 = 3.14.
            holder.user_num_tv.setText("距离我:" + (Math.round((bean.getDistance() * 100.0)) / 100.00) + "公里");
            return convertView;
        }

        class MyViewHolder {
            TextView station_name_tv;
            TextView station_nametext_tv;
            TextView user_num_tv;

            MyViewHolder(View view) {
                station_name_tv = (TextView) view.findViewById(R.id.station_name_tv);
                station_nametext_tv = (TextView) view.findViewById(R.id.station_nametext_tv);
                user_num_tv = (TextView) view.findViewById(R.id.user_num_tv);
            }
        }

    }

    private void requestData() {
        Map<String,String> map = new HashMap<>();
        map.put("access_token",coreManager.getSelfStatus().accessToken);
        // A missing stored location is sent as 0.
        map.put("longitude",String.valueOf(LocationSp.getInstance(getContext()).getLongitude(0f)));
        map.put("latitude",String.valueOf(LocationSp.getInstance(getContext()).getLatitude(0f)));
        map.put("type","0");
        map.put("pageIndex",pageIndex+"");
        map.put("pageSize",pageSize);
        HttpUtils.get().url(coreManager.getConfig().NEARSERVICESITE).params(map)
                .build().execute(new ListCallback<SiteBycodeBean>(SiteBycodeBean.class) {
            @Override
            public void onResponse(ArrayResult<SiteBycodeBean> result) {
                // Ends the refresh spinner before the data is handled, so an empty page still
                // stops it.
                pullist.onRefreshComplete();
                List<SiteBycodeBean> datas = result.getData();
                // Null data is skipped here, but it is still passed on below, where it produces
                // the toast.
                if (datas != null)
                    resultList.addAll(datas);
                // When hidden from display, this page is kept only in resultList until
                // steShow(false) is called.
                if (!isShow)
                    setRequestDate(datas);
            }

            @Override
            public void onError(Call call, Exception e) {
                // Never goes below 0, so a failed first page stays at page 0.
                if (pageIndex > 0) pageIndex--;
                pullist.onRefreshComplete();
            }
        });
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_station_distance;
    }
}
