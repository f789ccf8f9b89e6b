/*
 * Shows one card per folder File. Each card has a fixed label for three known folder names, the
 * number of entries inside, and a thumbnail taken from the folder's first entry. A tap reports the
 * position and folder name to an OnItemClickListener, or shows a toast when no listener is set or
 * the folder cannot be listed.
 */
package com.talrezo.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briretia.weichat.R;
import com.briretia.weichat.util.ToastUtils;

import java.io.File;
import java.util.List;

public class FileManagementAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    Context context;
    List<File> fList;
    private OnItemClickListener onItemClickListener = null;

    public FileManagementAdapter(Context context, List<File> fList) {
        this.context = context;
        this.fList = fList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated against the parent without attaching, so the layout's own size parameters apply
        // inside the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_filemanagement, viewGroup, false);
        view.setOnClickListener(this);
        return new ItemAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {


        // Only folders named screenshot, recordvideo and push get a label (screen captures, local
        // recordings, alarms). Other names keep whatever text the view already had.
        if (fList.get(position).getName().equals("screenshot"))
            ((ItemAdapterViewHolder) viewHolder).file_name_tv.setText("设备截屏");
        else if (fList.get(position).getName().equals("recordvideo"))
            ((ItemAdapterViewHolder) viewHolder).file_name_tv.setText("本地录像");
        else if (fList.get(position).getName().equals("push"))
            ((ItemAdapterViewHolder) viewHolder).file_name_tv.setText("设备告警");


        if (fList != null && fList.size() >= position + 1) {
            // listFiles() returns null when the path cannot be listed as a folder, so the count is
            // set only for folders that can be read.
            if (fList.get(position).listFiles() != null)
                ((ItemAdapterViewHolder) viewHolder).file_nume_tv.setText(fList.get(position).listFiles().length + "");
        }

        // This listener replaces the one attached to the item view in onCreateViewHolder, so the
        // adapter's own empty onClick is not what runs on a tap.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null && fList != null
                        && fList.size() >= position + 1
                        && fList.get(position) != null && fList.get(position).listFiles() != null) {
                    onItemClickListener.onItemClick(position, fList.get(position).getName());
                } else {
                    // The toast also appears when no listener is set, not only for folders that
                    // cannot be listed.
                    ToastUtils.showToast("此文件夹没有文件");
                }
            }
        });

        // The thumbnail is the first entry listFiles() returns, and File.listFiles gives no set
        // order. When nothing can be loaded, the logo_993861 error image shows instead.
        String filePath = "";
        if (fList.get(position).listFiles() != null && fList.get(position).listFiles().length > 0)
            filePath = fList.get(position).listFiles()[0].getAbsolutePath();
        Glide.with(context)
                .load(Uri.fromFile(new File(filePath)))
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.logo_993861)
                .into(((ItemAdapterViewHolder) viewHolder).iv_device);

    }

    @Override
    public int getItemCount() {
        // One card per File in the list passed to the constructor. The list is held by reference,
        // so changes to it show after the next notify call.
        return fList.size();
    }

    private class ItemAdapterViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_device;
        TextView file_nume_tv, file_name_tv;

        public ItemAdapterViewHolder(View itemView) {
            super(itemView);
            file_nume_tv = itemView.findViewById(R.id.file_nume_tv);
            file_name_tv = itemView.findViewById(R.id.file_name_tv);
            iv_device = itemView.findViewById(R.id.iv_device);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View view) {

    }

    public interface OnItemClickListener {
        void onItemClick(int position, String fName);
    }
}
