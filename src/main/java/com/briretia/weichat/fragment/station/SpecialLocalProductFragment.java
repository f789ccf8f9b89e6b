/*
 * Shows a fixed list of five product names in the pull-to-refresh list of the station distance
 * layout. onActivityCreated fills mList, wraps it in MyAdapter and lets initView attach the
 * adapter; no refresh or click listener is set. Each row is inflated from adapter_special_product
 * and gets its name, and its image is loaded through Glide with avatar_normal as the placeholder
 * and error image.
 */
package com.briretia.weichat.fragment.station;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.EasyFragment;

import java.util.ArrayList;
import java.util.List;

public class SpecialLocalProductFragment extends EasyFragment {
    List<String> mList = new ArrayList<>();
    PullToRefreshListView pullist;
    MyAdapter adapter;
    @Override
    protected int inflateLayoutId() { return R.layout.fragment_station_distance; }
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean reinit) {
        // Names are appended each time this runs; mList is not cleared first.
        mList.add("长铺腊肉");
        mList.add("五原腊肉");
        mList.add("旗山腊肉");
        mList.add("晋华腊肉");
        mList.add("洛奇腊肉");

        // The adapter keeps this same mList object and is built before initView attaches it.
        adapter = new MyAdapter(mList, getActivity());
        initView();
    }

    private void initView() {
        pullist = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullist.setAdapter(adapter);
    }

    /**
     * Holds one row's views; created once per inflated row and stored as its tag for reuse.
     */
    class MyViewHolder {
        ImageView station_name_iv;
        TextView name_tv;
        TextView price_tv;
        TextView old_price_tv;
        TextView go_in_tv;
        MyViewHolder(View inflate){
            station_name_iv = inflate.findViewById(R.id.station_name_iv);
            name_tv = inflate.findViewById(R.id.name_tv);
            price_tv = inflate.findViewById(R.id.price_tv);
            old_price_tv = inflate.findViewById(R.id.old_price_tv);
            // Set once when the row is inflated, so recycled rows keep the strike-through;
            // setFlags replaces the paint's other flags with this one.
            old_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            go_in_tv = inflate.findViewById(R.id.go_in_tv);
        }
    }

    class MyAdapter extends BaseAdapter {
        List<String> list;
        Context context;
        public MyAdapter(List<String> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() { return list.size(); }
        @Override
        public Object getItem(int position) { return list.get(position); }
        @Override
        public long getItemId(int position) { return position; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String name = list.get(position);
            MyViewHolder holder;
            if (convertView == null){
                convertView = View.inflate(getActivity(), R.layout.adapter_special_product, null);
                holder = new MyViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            holder.name_tv.setText(name);
            // Glide is bound to the application context, so the load follows the app's lifetime
            // rather than this fragment's.
            Glide.with(MyApplication.getContext())
                    .load("")
                    .placeholder(R.drawable.avatar_normal)
                    .dontAnimate()
                    .error(R.drawable.avatar_normal)
                    .into(holder.station_name_iv);
            return convertView;
        }
    }
}
