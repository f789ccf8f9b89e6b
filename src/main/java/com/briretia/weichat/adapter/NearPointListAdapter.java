/*
 * Lists pick points in an AdapterView using the pickpoint_near row layout, showing each point's
 * logo, name and location. setData stores the given list by reference and requests a redraw; until
 * it is called the data is null and getCount reports zero rows. getView reuses recycled rows
 * through a holder kept in the view tag and loads logos with Glide.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.area.MyPickPoint;

import java.util.ArrayList;

public class NearPointListAdapter extends BaseAdapter {

    /**
     * Shared across getView calls and reassigned on each call; it holds only the holder of the row
     * being bound.
     */
    private MyViewHoulder houlder;
    private ArrayList<MyPickPoint> mData;

    public NearPointListAdapter(Context context) {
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
        // Returns the position itself, not the MyPickPoint at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pickpoint_near, parent, false);
            houlder = new MyViewHoulder(convertView);
            convertView.setTag(houlder);
        } else {
            houlder = (MyViewHoulder) convertView.getTag();
        }
        // The same drawable is shown while the logo loads and when the load fails.
        Glide.with(mContext).load(mData.get(position).getLogo())
                .dontAnimate()
                .placeholder(R.drawable.chaoshi_pickpoint)
                .error(R.drawable.chaoshi_pickpoint)
                .into(houlder.iv_logo);

        houlder.tv_name.setText(mData.get(position).getName());
        houlder.tv_address_detail1.setText("地址：" + mData.get(position).getLocation());
        return convertView;
    }

    /**
     * Null is accepted and shows as an empty list.
     */
    public void setData(ArrayList<MyPickPoint> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    private class MyViewHoulder {
        TextView tv_name;
        TextView tv_address_detail1;
        TextView tv_distance;
        ImageView iv_logo;

        private MyViewHoulder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_address_detail1 = (TextView) view.findViewById(R.id.tv_address_detail1);
            tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
        }
    }

}
