/*
 * Shows service sites near a hometown as a paged pull-to-refresh list. The hometown's city and
 * address are geocoded with a Baidu GeoCoder, and the asynchronous result stores the coordinates
 * and requests the first page from the NEARSERVICESITE endpoint. Pull-down restarts at page 0 and
 * pull-up asks for the next page, both with the stored coordinates. Every page received goes into
 * resultList, while mList, which the adapter shares, gets pages only while isShow is false, and
 * steShow(false) copies resultList into it. Tapping a row opens StationUserServiceActivity_2 with
 * that site.
 */
package com.briretia.weichat.fragment.station;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.station.HomeTownBean;
import com.briretia.weichat.bean.station.SiteBycodeBean;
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

public class HomeStationDistanceFragment extends EasyFragment {
    /**
     * Rows shown on screen; StationAdapter holds this same list object, so changes appear after
     * mutating it and calling notifyDataSetChanged.
     */
    List<SiteBycodeBean> mList = new ArrayList<>();
    StationAdapter adapter;
    PullToRefreshListView pullist;


    GeoCoder mSearch;
    HomeTownBean homeTownBean;
    /**
     * Every page received since the last reset, kept whether or not it was shown; steShow(false)
     * copies it into mList.
     */
    List<SiteBycodeBean> resultList = new ArrayList<>();
    /**
     * Coordinates from the last successful geocode, kept as strings so pull-down and pull-up can
     * repeat the query without geocoding again.
     */
    private String longitude;
    private String latitude;
    /**
     * Zero-based page sent to the server; pull-up increments it before requesting, pull-down and a
     * new hometown reset it to 0, and a failed request steps it back.
     */
    private int pageIndex = 0;
    private String pageSize = "10";
    /**
     * While true, incoming pages go only to resultList and mList is left unchanged.
     */
    boolean isShow;

    public HomeStationDistanceFragment() {
        // Required empty public constructor
    }

    /**
     * The bean is only stored here; geocoding waits until onActivityCreated.
     */
    public HomeStationDistanceFragment(HomeTownBean homeTownBean) {
        this.homeTownBean = homeTownBean;
    }

    public void setHomeTownBean(HomeTownBean homeTownBean) {
        this.homeTownBean = homeTownBean;
        // Before onActivityCreated has built mSearch and the adapter, the bean is only stored, and
        // onActivityCreated geocodes it later.
        if (mSearch == null || adapter == null || listener == null) return;
        if (homeTownBean != null) {
            mSearch.geocode(new GeoCodeOption().city(homeTownBean.getCity())
                    .address(homeTownBean.getAddress()));
            // The geocode reply is asynchronous, so the old rows, the stored pages and the page
            // index are reset before the new hometown's first page arrives.
            mList.clear();
            adapter.notifyDataSetChanged();
            resultList.clear();
            pageIndex = 0;
        }
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean reinit) {
        // The adapter must exist before initView, which attaches it to the list.
        adapter = new StationAdapter(mList);

        mSearch = GeoCoder.newInstance();
        // The listener is registered before geocode is called so the asynchronous result reaches
        // it.
        mSearch.setOnGetGeoCodeResultListener(listener);
        if (homeTownBean != null) {
            mSearch.geocode(new GeoCodeOption().city(homeTownBean.getCity())
                    .address(homeTownBean.getAddress()));
        }

        initView();
    }

    private void initView() {
        pullist = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullist.setAdapter(adapter);
        pullist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so id indexes mList directly.
                SiteBycodeBean siteBycodeBean = mList.get((int) id);
                Intent intent = new Intent(getActivity(), StationUserServiceActivity_2.class);
                intent.putExtra("SiteBycodeBean", siteBycodeBean);
                startActivity(intent);
            }
        });
        pullist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 清空数据
                mList.clear();
                resultList.clear();
                // Pull-down restarts at page 0 with the last geocoded coordinates.
                pageIndex = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                // 重新刷新
                requestData(longitude, latitude);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advancing first makes the request ask for the next page; onError undoes this if
                // the request fails.
                pageIndex++;
                requestData(longitude, latitude);
            }
        });
    }

    /**
     * Forward and reverse results are handled alike: on success the coordinates are saved for
     * paging and the page at the current pageIndex is requested, otherwise a toast reports that
     * nothing was found.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            //获取地理编码结果；详细地址有问题时，位置有可能为null，因此加此判断
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && result.getLocation() != null) {
                longitude = result.getLocation().longitude + "";
                latitude = result.getLocation().latitude + "";
                requestData(result.getLocation().longitude + "",
                        result.getLocation().latitude + "");
                return;
            }
            //没有检索到结果
            ToastUtils.showToast("没有检索到结果!");
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            //获取反向地理编码结果；详细地址有问题时，位置有可能为null，因此加此判断
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && result.getLocation() != null) {
                longitude = result.getLocation().longitude + "";
                latitude = result.getLocation().latitude + "";
                requestData(result.getLocation().longitude + "",
                        result.getLocation().latitude + "");
                return;
            }
            //没有检索到结果
            ToastUtils.showToast("没有检索到结果!");
        }
    };


    /**
     * Appends one page to the shown rows; a null or empty page leaves the rows unchanged and shows
     * a no-more-data toast.
     */
    public void setRequestDate(List<SiteBycodeBean> mList) {
        AppLog.e("EEEE ");
        if (mList != null && mList.size() > 0) {
            this.mList.addAll(mList);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showToast("没有数据了!");
        }
    }

    /**
     * Replaces the shown rows with the given list; null or empty leaves the rows cleared, and the
     * adapter is refreshed either way.
     */
    public void setDate(List<SiteBycodeBean> mList) {
        this.mList.clear();
        if (mList != null && mList.size() > 0) {
            this.mList.addAll(mList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * When the flag turns false, every page gathered so far replaces the rows. Example: two pages
     * of 10 arrive while isShow is true, so resultList holds 20 and mList stays as it was;
     * steShow(false) then shows all 20.
     */
    public void steShow(boolean isShow) {
        this.isShow = isShow;
        // The adapter check skips the copy until onActivityCreated has run.
        if (adapter != null && !isShow && resultList.size() > 0) {
            setDate(resultList);
        }
    }


    private void requestData(String longitude, String latitude) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("type", "0");
        // pageIndex is read when the request is built, so a later increment does not change a
        // request already sent.
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize);

        HttpUtils.get().url(coreManager.getConfig().NEARSERVICESITE)
                .params(params)
                .build()
                .execute(new ListCallback<SiteBycodeBean>(SiteBycodeBean.class) {
                    @Override
                    public void onResponse(ArrayResult<SiteBycodeBean> result) {
                        // The refresh indicator is stopped before the page is handled.
                        pullist.onRefreshComplete();
                        List<SiteBycodeBean> mList = result.getData();
                        // resultList takes the page even while isShow is true, so it can be shown
                        // later.
                        if (mList != null) resultList.addAll(mList);
                        if (!isShow) setRequestDate(mList);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Stepping back lets the next pull-up ask for the same page again: a
                        // failed request for page 2 drops pageIndex to 1, and the next pull-up
                        // asks for 2 again. A failure on page 0 leaves it at 0.
                        if (pageIndex > 0) pageIndex--;
                        pullist.onRefreshComplete();
                    }
                });
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_station_distance;
    }

    /**
     * Caches a row's views in the row's tag so a recycled row skips findViewById.
     */
    class MyViewHolder {
        TextView station_name_tv;
        TextView station_nametext_tv;
        TextView user_num_tv;

        MyViewHolder(View inflate) {
            station_name_tv = inflate.findViewById(R.id.station_name_tv);
            station_nametext_tv = inflate.findViewById(R.id.station_nametext_tv);
            user_num_tv = inflate.findViewById(R.id.user_num_tv);
        }
    }

    class StationAdapter extends BaseAdapter {
        List<SiteBycodeBean> list;

        public StationAdapter(List<SiteBycodeBean> list) {
            this.list = list;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SiteBycodeBean siteBycodeBean = list.get(position);
            MyViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.adapter_station, null);
                holder = new MyViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            // The drawable is looked up on every bind and set as the left icon of the distance
            // text.
            Drawable nav_up = getResources().getDrawable(R.drawable.dizhi01);
            holder.user_num_tv.setCompoundDrawablesWithIntrinsicBounds(nav_up, null, null, null);
            holder.station_name_tv.setText(siteBycodeBean.getName());
            holder.station_nametext_tv.setText(siteBycodeBean.getName() + "站点");
            // The distance is rounded to two decimals: 3.14159 becomes 314.159, rounds to 314, and
            // divides back to 3.14.
            holder.user_num_tv.setText("距离家乡:" +
                    (double) (Math.round(siteBycodeBean.getDistance() * 100.0)) / 100.0 + "公里");
            return convertView;
        }
    }
}
