/*
 * Shows a list of image URLs, one ImageView per row, loading each through Glide; setData supplies
 * the list and triggers a refresh.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private List<String> mDatas;
    private Context mContext;

    public ImageAdapter(Context context) {
        mContext = context;
    }
    @Override
    public int getCount() {
        // Before setData is called, mDatas is null and the adapter reports zero rows.
        if (mDatas != null && mDatas.size() >= 0) {
            return mDatas.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder stored as the tag only when there is no recycled
        // view; otherwise the holder from the tag is reused.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_image_goodsdetail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Shows default_gray while loading and image_download_fail_icon if the load fails.
        Glide.with(mContext)
                .load(mDatas.get(position))
                .placeholder(R.drawable.default_gray)
                .error(R.drawable.image_download_fail_icon)
                .into(holder.imageView);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;

        ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.iv);
        }
    }

    /**
     * 设置图片地址列表并刷新
     */
    public void setData(List<String> data) {
        mDatas =data;
        notifyDataSetChanged();
    }
}
