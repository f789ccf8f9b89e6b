/*
 * Binds each topic entry to a recycled list row: content, cover image, title, formatted time and a
 * status label. The cover is loaded by Glide with memory and disk caching off, with a default
 * camera image on error. getView inflates a row once and keeps its view lookups in a holder stored
 * as the row's tag, so later calls on a recycled row skip findViewById. Each row's edit button
 * reports its adapter position to whichever OnEditListner is in the field at click time, so a
 * listener set after rows are bound still receives taps.
 */
package com.briretia.weichat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briretia.weichat.bean.publish.TopicBean;
import com.briretia.weichat.util.TimeUtils;
import com.briretia.weichat.util.log.AppLog;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
     private Context context;
    private List<TopicBean.ResultBean> mList;


    public TopicAdapter(Context context,List<TopicBean.ResultBean> mList){
        this.context = context;
        this.mList = mList;

    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            TopicBean.ResultBean resultBean =  mList.get(position);
            MyViewHolder my = null;
            // A null convertView means no recycled row is available, so one is inflated and its
            // holder attached as the tag. Otherwise the holder attached earlier is read back.
            if(convertView == null){

                convertView = View.inflate(context, R.layout.adapter_topic,null);
                my = new MyViewHolder(convertView);

                convertView.setTag(my);
            }else {

                my = (MyViewHolder) convertView.getTag();
            }

            my.conten_tv.setText(resultBean.getContent());

        AppLog.e("EEEEEE "+resultBean.getTitle());
        Glide.with(context)
                .load(resultBean.getCoverUrl())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.img_camera_default)
                .into(my.image_iv);

            my.title_tv.setText(resultBean.getTitle());
            // The time text is set only for a positive timestamp. For zero or less the view is
            // left as it is.
            if (resultBean.getTime()>0){
                my.time_tv.setText(TimeUtils.s_long_2_str(resultBean.getTime()));
            }

            // Status codes 0, 1 and 2 map to the unpublished, published and cancelled labels. Any
            // other value leaves the label unchanged.
            if(resultBean.getStatus() == 0){
                my.type_tv.setText("未发布");
            }else if(resultBean.getStatus() == 1){
                my.type_tv.setText("已发布");
            }else if(resultBean.getStatus() == 2){
                my.type_tv.setText("已取消");
            }

            // A fresh listener is set on every bind so that the captured position matches the
            // entry now shown in this possibly recycled row.
            my.edit_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onEditListner!=null){
                        onEditListner.onedit(position);
                    }
                }
            });

            return convertView;
    }


    /**
     * Caches the row's child views so each bind avoids repeated lookups.
     */
    private class MyViewHolder {
        ImageView image_iv;
        TextView title_tv;
        TextView conten_tv;
        TextView type_tv;
        TextView time_tv;
        TextView edit_tv;



        private MyViewHolder(View view) {
            image_iv = view.findViewById(R.id.image_iv);
            title_tv = view.findViewById(R.id.title_tv);
            conten_tv = view.findViewById(R.id.conten_tv);
            type_tv = view.findViewById(R.id.type_tv);
            time_tv = view.findViewById(R.id.time_tv);
            edit_tv = view.findViewById(R.id.edit_tv);
        }
    }

    private  OnEditListner onEditListner;
    public OnEditListner getOnEditListner() {
        return onEditListner;
    }

    public void setOnEditListner(OnEditListner onEditListner) {
        this.onEditListner = onEditListner;
    }

    /**
     * Receives the adapter position of the row whose edit button was tapped.
     */
    public interface OnEditListner{
        void onedit(int position);
    }
}
