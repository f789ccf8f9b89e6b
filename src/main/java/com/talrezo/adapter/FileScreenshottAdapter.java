/*
 * Shows screenshot files in a RecyclerView with a Glide thumbnail and a selection marker per row.
 * A thumbnail tap opens FileMultiImagePreviewActivity with every path and the tapped index. A
 * marker tap reports the new state and position through OnAddListner, which the other two file
 * adapters also use. Selection is read from the caller-owned fileMap, keyed by position.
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
import com.talrezo.activity.FileMultiImagePreviewActivity;
import com.briretia.weichat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileScreenshottAdapter extends RecyclerView.Adapter {
    Context context;
    List<File> fList;
    /**
     * Snapshot of fList paths taken in the constructor. It is the list handed to the preview
     * screen.
     */
    ArrayList<String> sList = new ArrayList<>();
    HashMap<Integer, File> fileMap;
    public OnAddListner addListner;
    boolean isVisible = false;

    public FileScreenshottAdapter(Context context, List<File> fList,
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
     * The marker is hidden by default. notifyDataSetChanged rebinds all rows so they apply the new
     * flag.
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
        // Rebuilt from fileMap on each bind so recycled holders drop stale selection.
        if (fileMap.containsKey(position)) {
            select_iv.setSelected(true);
        } else {
            select_iv.setSelected(false);
        }
        // Caching is disabled, so the image is always decoded from the file. A failed load falls
        // back to the default camera image.
        Glide.with(context).load(Uri.fromFile(new File(path))).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.img_camera_default).into(((ItemAdapterViewHolder) holder).iv_device);
        ((ItemAdapterViewHolder) holder).iv_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 预览
                Intent i = new Intent(context, FileMultiImagePreviewActivity.class);
                // The preview gets the whole snapshot plus this row's index. The index matches
                // sList only while fList is unchanged since construction.
                i.putExtra("images", sList);
                i.putExtra("position", position);
                i.putExtra("change_selected", false);
                context.startActivity(i);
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
                // Reports the state the marker will take and then flips it. For example, an
                // unselected row 2 gives add(true, 2). Nothing happens without a listener.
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

    public OnAddListner getAddListner() {
        return addListner;
    }

    public void setAddListner(OnAddListner addListner) {
        this.addListner = addListner;
    }

    /**
     * Marker-tap callback: selected is the marker's new state and postion is the adapter position
     * of the row.
     */
    public interface OnAddListner {
        public void add(boolean selected, int postion);
    }
}
