package com.ys7.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.ys7.bean.CameraListBean;

import java.util.List;

/**
 * The channels of an EZ video recorder: name (or its number) and whether it is online.
 */
public class EZNVRInfoListAdatper extends BaseAdapter {
    private final Context context;
    private final List<CameraListBean> list;

    public EZNVRInfoListAdatper(Context context, List<CameraListBean> list) {
        this.context = context;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ez_nvr_channel, parent, false);
        }
        CameraListBean bean = list.get(position);
        String name = bean.getChannelName();
        ((TextView) convertView.findViewById(R.id.tv_channel_name)).setText(
                name == null || name.isEmpty() ? context.getString(R.string.ez_channel_no, bean.getChannelNo()) : name);
        ((TextView) convertView.findViewById(R.id.tv_channel_status)).setText(
                bean.getStatus() == 1 ? R.string.ez_online : R.string.ez_offline);
        return convertView;
    }
}
