/*
 * Base of the picker's level lists: a ListView adapter over one level's entries. Each subclass
 * supplies nameOf to pick a row's text. The caller records the chosen row with
 * updateSelectedPosition, and getView colors that row red and every other row dark. Rows are
 * inflated only when the ListView has no recycled view to pass in.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briretia.weichat.R;

import java.util.List;

/**
 * The rows of one level of the area picker: each entry's short name, the chosen one marked.
 */
abstract class AreaListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> list;
    /**
     * -1 means no row is marked, since no position equals it.
     */
    private int selectedPosition = -1;

    AreaListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Subclasses decide which field of an entry becomes the row's text.
     */
    abstract String nameOf(T item);

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView never asks for an entry.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; rows already on screen keep their color until the caller calls
     * notifyDataSetChanged and getView runs again.
     */
    public void updateSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row keeps its old text and color, so both are set again below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_area_name, parent, false);
        }
        TextView name = view.findViewById(R.id.tv_area_name);
        name.setText(nameOf(getItem(position)));
        // Both branches set a color, so a recycled row that was once marked turns back to the
        // plain color. For example, with selectedPosition 2, only row 2 is drawn in #ffff4444.
        name.setTextColor(position == selectedPosition ? Color.parseColor("#ffff4444") : Color.parseColor("#ff181c20"));
        return view;
    }
}
