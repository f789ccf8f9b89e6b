/*
 * Lists earlier area choices in a RecyclerView, one cell per entry, built from the same
 * item_area_name row layout as the picker's lists. setData swaps in a list and redraws every cell.
 * onBindViewHolder puts the entry's community name in the cell. A tap then hands the cell's
 * current position and the whole list to the listener registered through setmOnItemClickListener.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.area.SelectAreaHistoryBean;

import java.util.ArrayList;

/**
 * The areas chosen before, one cell each, named by their community.
 */
public class AreaHistoryAdapter extends RecyclerView.Adapter<AreaHistoryAdapter.Holder> {
    private final Context context;
    /**
     * Starts empty, so getItemCount is zero before setData runs; setData keeps the caller's list
     * object itself rather than a copy.
     */
    private ArrayList<SelectAreaHistoryBean> list = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public AreaHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<SelectAreaHistoryBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setmOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_area_name, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position given here is only valid during binding, which is why the click handler
        // below asks the holder again.
        holder.name.setText(list.get(position).getCommunityName());
        // getAdapterPosition is read at tap time, so a cell that has since moved reports where it
        // is now; RecyclerView gives -1 (NO_POSITION) while it is still laying out a change.
        holder.itemView.setOnClickListener(v -> {
            // Until a listener is set, taps are ignored.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, holder.getAdapterPosition(), list);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_area_name);
        }
    }
}
