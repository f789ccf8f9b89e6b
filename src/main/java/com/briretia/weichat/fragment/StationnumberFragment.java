/*
 * Shows a paged, pull-to-refresh list of service sites near the stored device location, and lets
 * the parent swap search results into the same list. mList backs the adapter. resultList collects
 * every page fetched from NEARSERVICESITE so that the nearby list can be restored when a search is
 * cleared. isShow, set by steShow, marks an active search; while it is true, fetched pages are
 * only stored, not displayed. Tapping a row opens StationUserServiceActivity_2 with that site.
 */
package com.briretia.weichat.fragment;

import android.content.Intent;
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

public class StationnumberFragment extends EasyFragment  {
    PullToRefreshListView pullist;
    /**
     * The adapter holds this same list object, so setDate and setRequestDate change it in place
     * for notifyDataSetChanged to pick up.
     */
    List<SiteBycodeBean> mList=new ArrayList<>();
    List<SiteBycodeBean> resultList=new ArrayList<>();
    StationAdapter adapter;
    /**
     * Zero-based page number: pull-up increments it, a failed request decrements it, and pull-down
     * resets it to 0.
     */
    private int pageIndex=0;
    private String pageSize="10";
    boolean isShow;
    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_station_number;
    }



    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isInstanceStateNone) {
        // The adapter must exist before initView, which attaches it to the list.
        adapter = new StationAdapter(mList);
        initView();
        requestData();
    }

    private void initView() {
      pullist = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        pullist.setAdapter(adapter);
        pullist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id comes from getItemId, which returns the adapter position, so it indexes mList
                // directly.
                SiteBycodeBean bean = mList.get((int) id);
                Intent intent=new Intent(getActivity(), StationUserServiceActivity_2.class);
                intent.putExtra("SiteBycodeBean", bean);
                startActivity(intent);
            }
        });
        pullist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down discards both the shown and the stored pages and then reloads from
                // page 0.
                mList.clear();
                resultList.clear();
                pageIndex = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                requestData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                requestData();
            }
        });

    }

    //上面是本地的后面是搜索请求接口的
    public void setRequestDate(List<SiteBycodeBean> data) {
        // Appends a page to what is shown; a null or empty page shows a "no more data" toast and
        // leaves the list unchanged.
        AppLog.e("EEEE ");
        if(data!=null&&data.size()>0){
            mList.addAll(data);
            adapter.notifyDataSetChanged();
        }else{
            ToastUtils.showToast("没有数据了!");
        }
    }
    public void setDate(List<SiteBycodeBean> data) {
        // Replaces the shown contents; null or empty data leaves the list empty.
        mList.clear();
        if(data!=null&&data.size()>0){
            mList.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }
    public void steShow(boolean show) {
        // steShow(true) only sets the flag. steShow(false) restores the stored nearby pages, if
        // any; the adapter check covers calls made before onActivityCreated.
        isShow=show;
        if(adapter!=null){
            if(!show){
                if(resultList.size()>0){
                    // resultList is a separate list from mList, so setDate clearing mList does not
                    // empty the source it then copies from.
                    setDate(resultList);
                }
            }
        }
    }

    class StationAdapter extends BaseAdapter {

        List<SiteBycodeBean> list;

        public StationAdapter( List<SiteBycodeBean> list) {
            this.list=list;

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
            // Row views are recycled, and their holder is kept in the view tag so findViewById
            // runs once per inflated row.
            SiteBycodeBean bean= list.get(position);
            MyViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.adapter_station, null);
                holder = new MyViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (MyViewHolder) convertView.getTag();
            }
            holder.station_name_tv.setText(bean.getName());
            holder.station_nametext_tv.setText(bean.getName()+"站点");
            holder. user_num_tv.setText("活跃人数:"+bean. getPeopleNum());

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
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("longitude", String.valueOf(LocationSp.getInstance(getContext()).getLongitude(0)));
        map.put("latitude", String.valueOf(LocationSp.getInstance(getContext()).getLatitude(0)));
        map.put("type", "1");
        map.put("pageIndex", pageIndex+"");
        map.put("pageSize", pageSize);
        HttpUtils.get().url(coreManager.getConfig().NEARSERVICESITE)
                .params(map)
                .build()
                .execute(new ListCallback<SiteBycodeBean>(SiteBycodeBean.class) {
                    @Override
                    public void onResponse(ArrayResult<SiteBycodeBean> result) {
                        // The refresh indicator is stopped before the data is handled, even when
                        // the page is null.
                        pullist.onRefreshComplete();

                        List<SiteBycodeBean> data = result.getData();
                        if(data!=null){
                            resultList.addAll(data);
                        }
                        // While a search is active, the page is only stored in resultList; it
                        // appears once steShow(false) restores the list.
                        if(!isShow){
                            setRequestDate(data);
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        // Undoing the increment means the next pull-up asks for the same page
                        // again; the check keeps pageIndex from going below 0.
                        if(pageIndex>0) pageIndex--;
                        pullist.onRefreshComplete();
                    }
                });
    }
}
