/*
 * Stand-in for the paged grid view (com.wihaohao PageGridView), which no registry serves: the items
 * in rows of numColumns cells, each cell made from the itemView layout and bound by its model;
 * a tap on a cell tells the listener its position.
 */
package com.wihaohao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class PageGridView<T extends PageGridView.ItemModel> extends LinearLayout {
    private static final String NS = "http://schemas.android.com/apk/res-auto";

    public interface ItemModel {
        void setItemView(View itemView);

        void setIcon(ImageView imageView);

        String getItemName();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final int itemView;
    private final int numColumns;
    private OnItemClickListener listener;

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemView = attrs == null ? 0 : attrs.getAttributeResourceValue(NS, "ItemView", 0);
        numColumns = attrs == null ? 4 : attrs.getAttributeIntValue(NS, "numColumns", 4);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * All items go into one stack of rows with no paging, unlike the library's view, which splits
     * them into pages the user swipes between.
     */
    public void setData(List<T> data) {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < data.size(); i++) {
            if (i % numColumns == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View cell = LayoutInflater.from(getContext()).inflate(itemView, row, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            data.get(i).setItemView(cell);
            final int position = i;
            cell.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            row.addView(cell, params);
        }
    }
}
