/*
 * Shows local files as RecyclerView rows, each with a Glide thumbnail and a selection marker.
 * Tapping a thumbnail opens DeviceVidioPreviewActivity with that file's absolute path. Tapping a
 * marker reports the new state and the row position to the listener given to setAddListner. The
 * selected state comes from the shared fileMap, keyed by adapter position. The adapter only reads
 * fileMap, so the caller must update it or a selection is lost on rebind.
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
import com.briretia.weichat.util.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilePushAdapter extends RecyclerView.Adapter {
    Context context;
    List<File> fList;
    /**
     * Absolute paths copied once in the constructor, so later changes to fList do not show up
     * here.
     */
    ArrayList<String> sList = new ArrayList<>();
    HashMap<Integer, File> fileMap;
    public FileScreenshottAdapter.OnAddListner addListner;
    boolean isVisible = false;

    public FilePushAdapter(Context context, List<File> fList,
                           HashMap<Integer, File> fileMap) {
        super();
        this.context = context;
        this.fList = fList;
        this.fileMap = fileMap;
        for (int i = 0; i < fList.size(); i++) {
            sList.add(fList.get(i).getAbsolutePath());
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so the new marker visibility takes effect at
     * once.
     */
    public void setIsVisiBel(boolean isv) {
        this.isVisible = isv;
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
        // Selection is set from fileMap on every bind because a recycled holder may still show the
        // selected state of an earlier row.
        if (fileMap.containsKey(position)) {
            select_iv.setSelected(true);
        } else {
            select_iv.setSelected(false);
        }
        // Both caches are skipped, so the thumbnail is decoded from the file on each bind. If the
        // load fails, the default camera image is shown.
        Glide.with(context).load(Uri.fromFile(new File(path))).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.img_camera_default).into(((ItemAdapterViewHolder) holder).iv_device);
        ((ItemAdapterViewHolder) holder).iv_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.e("EEEEE " + fList.get(position).getAbsolutePath());
                // 预览
                Intent intent = new Intent(context, DeviceVidioPreviewActivity.class);
                // Uses the position captured at bind time, so this assumes fList has not changed
                // since the row was bound.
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
                // The listener receives the state the marker is about to take. For example, an
                // unselected marker at row 3 gives add(true, 3) and then becomes selected. With no
                // listener set, a tap neither reports nor toggles.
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
