/*
 * Shows four number pickers in a styled dialog and copies their values into the public strings
 * only when OK is pressed; until then the strings hold "00", and getPeriod joins them.
 */
package com.talrezo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.briretia.weichat.R;

/**
 * Picks a period of the day, start and end as hours 00..24 and minutes; the OK listener reads
 * hour1/minute1 (start) and hour2/minute2 (end), two digits each.
 */
public class PeriodTimePicker {
    public String hour1 = "00";
    public String minute1 = "00";
    public String hour2 = "00";
    public String minute2 = "00";
    private final Dialog mDateDialog;

    /** quarterMinutes: minutes in steps of 15 instead of 0..59. */
    public PeriodTimePicker(Context context, View.OnClickListener onOk, boolean quarterMinutes) {
        mDateDialog = new Dialog(context, R.style.mydialog);
        mDateDialog.setContentView(R.layout.inew1_period_picker);
        NumberPicker h1 = hours(R.id.np_hour1);
        NumberPicker m1 = minutes(R.id.np_minute1, quarterMinutes);
        NumberPicker h2 = hours(R.id.np_hour2);
        NumberPicker m2 = minutes(R.id.np_minute2, quarterMinutes);
        // With quarter minutes, the minute pickers hold indexes 0..3, which are scaled here to
        // minutes: index 2 becomes 30.
        int step = quarterMinutes ? 15 : 1;
        mDateDialog.findViewById(R.id.btn_period_ok).setOnClickListener(v -> {
            hour1 = two(h1.getValue());
            minute1 = two(m1.getValue() * step);
            hour2 = two(h2.getValue());
            minute2 = two(m2.getValue() * step);
            // OK does not dismiss the dialog; onOk must close it, e.g. through getmDateDialog, and
            // can read the fields, which are already set when it runs.
            onOk.onClick(v);
        });
    }

    private NumberPicker hours(int id) {
        NumberPicker picker = mDateDialog.findViewById(id);
        picker.setMinValue(0);
        // A maximum of 24 lets the end of the day be picked as 24:00.
        picker.setMaxValue(24);
        return picker;
    }

    private NumberPicker minutes(int id, boolean quarter) {
        NumberPicker picker = mDateDialog.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(quarter ? 3 : 59);
        return picker;
    }

    private static String two(int value) {
        // Pads to two digits: 5 becomes "05", and 30 stays "30".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public Dialog getmDateDialog() {
        return mDateDialog;
    }

    public String getPeriod() {
        // e.g. "08:00-18:30"; nothing checks that the end is after the start.
        return hour1 + ":" + minute1 + "-" + hour2 + ":" + minute2;
    }

    public void show() {
        mDateDialog.show();
    }
}
