/*
 * Lists recorded-video files in a RecyclerView, each row with a Glide thumbnail and a selection
 * marker shown only after setIsVisiBel(true). A thumbnail tap opens DeviceVidioPreviewActivity
 * with the file's absolute path. A marker tap sends the new state and position to a
 * FileScreenshottAdapter.OnAddListner. Selection state is read from the caller-owned fileMap,
 * which this class never writes.
 */
package com.talrezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrezo.activity.DeviceVidioPreviewActivity;
import com.briretia.weichat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileRecordvideoAdapter extends RecyclerView.Adapter {
    Context context;
    List<File> fList;
    /**
     * Paths captured at construction only, so they do not follow later edits to fList.
     */
    ArrayList<String> sList = new ArrayList<>();
    HashMap<Integer, File> fileMap;
    public FileScreenshottAdapter.OnAddListner addListner;
    boolean isVisible = false;

    public FileRecordvideoAdapter(Context context, List<File> fList,
                                  HashMap<Integer, File> fileMap) {
        super();
        this.context = context;
        this.fList = fList;
        this.fileMap = fileMap;
        for (int i = 0; i < fList.size(); i++) {
            sList.add(fList.get(i).getAbsolutePath());
        }
    }

    public void setIsVisiBel(boolean isv) {
        this.isVisible = isv;
        // Rebinds every row so each marker picks up the new visibility.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_file_screenshott, parent, false);
        ItemAdapterViewHolder itemAdapterViewHolder = new ItemAdapterViewHolder(view);
        return itemAdapterViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final String path = fList.get(position).getAbsolutePath();
        final ImageView select_iv = ((ItemAdapterViewHolder) holder).select_iv;
        // fileMap is the source of truth for selection, so a recycled holder does not keep another
        // row's state.
        if (fileMap.containsKey(position)) {
            select_iv.setSelected(true);
        } else {
            select_iv.setSelected(false);
        }
        // With no memory or disk caching, each bind reads the current file contents. A file that
        // cannot be loaded shows the default camera image.
        Glide.with(context).load(Uri.fromFile(new File(path))).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.img_camera_default).into(((ItemAdapterViewHolder) holder).iv_device);
        ((ItemAdapterViewHolder) holder).iv_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 预览
                Intent intent = new Intent(context, DeviceVidioPreviewActivity.class);
                // position is the one captured at bind time and indexes the live fList.
                intent.putExtra("mVideoPath", fList.get(position).getAbsolutePath());
                context.startActivity(intent);
            }
        });
        if (isVisible) {
            ((ItemAdapterViewHolder) holder).select_iv.setVisibility(View.VISIBLE);
        } else {
            ((ItemAdapterViewHolder) holder).select_iv.setVisibility(View.GONE);
        }
        ((ItemAdapterViewHolder) holder).select_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the current state and then flips the marker. For example,
                // a selected marker at row 0 gives add(false, 0) and becomes unselected. Without a
                // listener, the tap is ignored.
                boolean selected = select_iv.isSelected();
                if (addListner != null) {
                    if (selected) {
                        addListner.add(false, position);
                    } else {
                        addListner.add(true, position);
                    }
                    select_iv.setSelected(!selected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fList.size();
    }


    private class ItemAdapterViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_device, select_iv;

        public ItemAdapterViewHolder(View itemView) {
            super(itemView);
            iv_device = (ImageView) itemView.findViewById(R.id.iv_device);
            select_iv = (ImageView) itemView.findViewById(R.id.select_iv);
        }
    }

    public FileScreenshottAdapter.OnAddListner getAddListner() {
        return addListner;
    }

    public void setAddListner(FileScreenshottAdapter.OnAddListner addListner) {
        this.addListner = addListner;
    }

    public interface OnAddListner {
        public void add(boolean selected, int postion);
    }
}
