/*
 * Binds one row per WeekDay, labelled from labels at the same index, and writes the user's changes
 * straight into the WeekDay objects of the given list before redrawing. Callers read the edited
 * schedule back through getWeekday; setWeekday swaps in another list and redraws.
 */
package com.talrezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.talrezo.db.WeekDay;
import com.talrezo.view.PeriodTimePicker;

import java.util.ArrayList;

/**
 * The weekly schedule's rows: a day is switched on by its box (all day when it has no period yet),
 * and its periods text opens a picker that sets its first period.
 */
public class WeekAdapter extends BaseAdapter {
    private final Context context;
    private final String[] labels;
    private ArrayList<WeekDay> weekday;

    /**
     * labels must have at least as many entries as weekday, because getView indexes both by
     * position.
     */
    public WeekAdapter(Context context, String[] labels, ArrayList<WeekDay> weekday) {
        this.context = context;
        this.labels = labels;
        this.weekday = weekday;
    }

    public ArrayList<WeekDay> getWeekday() {
        return weekday;
    }

    public void setWeekday(ArrayList<WeekDay> weekday) {
        this.weekday = weekday;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return weekday.size();
    }

    @Override
    public Object getItem(int position) {
        return weekday.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_inew1_weekday, parent, false);
        }
        WeekDay day = weekday.get(position);
        CheckBox box = convertView.findViewById(R.id.cb_day);
        TextView periods = convertView.findViewById(R.id.tv_periods);
        // Rows are recycled, so the old listener is removed before setChecked; otherwise it would
        // fire and edit the WeekDay that last used this view.
        box.setOnCheckedChangeListener(null);
        box.setText(labels[position]);
        box.setChecked(day.isChecked());
        // Periods are joined with single spaces; a day with none shows a prompt to set one.
        periods.setText(day.getPeriods().isEmpty() ? "设置时间段" : String.join(" ", day.getPeriods()));
        box.setOnCheckedChangeListener((b, checked) -> {
            day.setChecked(checked);
            if (checked && day.getPeriods().isEmpty()) {
                // Checking a day that has no period gives it 0:00 to 24:00, and unchecking a day
                // keeps its periods.
                day.setPeriod1(0, 0, 24, 0);
            }
            notifyDataSetChanged();
        });
        periods.setOnClickListener(v -> {
            // A one-slot array lets the callback reach the picker it is handed to while that
            // picker is being built.
            PeriodTimePicker[] picker = new PeriodTimePicker[1];
            picker[0] = new PeriodTimePicker(context, ok -> {
                PeriodTimePicker pk = picker[0];
                pk.getmDateDialog().dismiss();
                // The picker's fields are strings and are parsed here. The chosen period replaces
                // the first one and switches the day on.
                day.setPeriod1(Integer.parseInt(pk.hour1), Integer.parseInt(pk.minute1),
                        Integer.parseInt(pk.hour2), Integer.parseInt(pk.minute2));
                day.setChecked(true);
                notifyDataSetChanged();
            }, true);
            picker[0].show();
        });
        return convertView;
    }
}
