/*
 * Lists pick points in an AdapterView using the pickpoint row layout, with the logo, name and
 * location of each. The first row is tagged as current and every later row as history, so callers
 * must put the current point first in the list. setData keeps the list by reference and requests a
 * redraw; with no data set, getCount reports zero. Rows are recycled through a holder kept in the
 * view tag.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.area.MyPickPoint;

import java.util.List;

public class PickPointListAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call; it holds only the holder of the row being bound.
     */
    private MyViewHoulder houlder;
    private List<MyPickPoint> mData;

    /**
     * A null list is allowed and shows as zero rows.
     */
    public void setData(List<MyPickPoint> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    public PickPointListAdapter(Context context) {
        this.mContext = context;
    }

    private Context mContext;

    @Override
    public int getCount() {
        if (mData != null && mData.size() > 0) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MyPickPoint stored there.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pickpoint, parent, false);
            houlder = new MyViewHoulder(convertView);
            convertView.setTag(houlder);
        } else {
            houlder = (MyViewHoulder) convertView.getTag();
        }
        // Glide shows chaoshi_pickpoint while loading and if the logo load fails.
        Glide.with(mContext).load(mData.get(position).getLogo())
                .dontAnimate()
                .placeholder(R.drawable.chaoshi_pickpoint)
                .error(R.drawable.chaoshi_pickpoint)
                .into(houlder.iv_logo);
        houlder.tv_pickstore_name.setText(mData.get(position).getName());
        houlder.tv_pickstore_address.setText("地址：" + mData.get(position).getLocation());
        // The first entry is the currently selected pick point, the rest are history
        if (position == 0) {
            // Both tags are set in each branch because a recycled row may still carry another
            // row's visibility.
            houlder.ll_tag_current.setVisibility(View.VISIBLE);
            houlder.ll_tag_history.setVisibility(View.GONE);
        } else {
            houlder.ll_tag_current.setVisibility(View.GONE);
            houlder.ll_tag_history.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the row's six views so that findViewById runs once per inflated row.
     */
    private class MyViewHoulder {
        ImageView iv_logo;
        TextView tv_pickstore_name;
        TextView tv_pickstore_address;
        TextView tv_distance;
        LinearLayout ll_tag_current;
        LinearLayout ll_tag_history;

        private MyViewHoulder(View view) {
            iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
            tv_pickstore_name = (TextView) view.findViewById(R.id.tv_pickstore_name);
            tv_pickstore_address = (TextView) view.findViewById(R.id.tv_pickstore_address);
            tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            ll_tag_current = (LinearLayout) view.findViewById(R.id.ll_tag_current);
            ll_tag_history = (LinearLayout) view.findViewById(R.id.ll_tag_history);
        }
    }

}
