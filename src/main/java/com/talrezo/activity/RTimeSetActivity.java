/*
 * Lets the user edit one recording time period: a start and end time chosen in a PeriodTimePicker
 * and a set of days chosen in a multi-choice dialog. The starting values come from the hour1,
 * hour2, minute1, minute2 and cycle extras. check holds the seven day flags in the same order as
 * the characters of cycle, while the dialog and the summary label show them in a different order.
 * enSure sends the edited values back to the caller with result code 1.
 */
package com.talrezo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrezo.camera.utils.Utils;
import com.talrezo.view.PeriodTimePicker;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.BaseActivity;

public class RTimeSetActivity extends BaseActivity implements View.OnClickListener {
    PeriodTimePicker pk;
    String TAG = "RTimeSetActivity";
    LinearLayout ll_cycle, ll_time;
    TextView tv_cycle, tv_starttime, tv_endtime;
    String[] items;

    /**
     * The start and end time parts are kept as strings, filled from the extras and then from the
     * picker.
     */
    String hour1 = "";
    String hour2 = "";
    String minute1 = "";
    String minute2 = "";
    /**
     * cycle has seven '0' or '1' characters, one per entry of check; it is rebuilt from check only
     * when the day dialog is confirmed.
     */
    String cycle = "0000000";
    private AlertDialog alertDialog3;
    /**
     * Day flags are 1 for selected, and index k matches character k of cycle. Dialog item 0 maps
     * to check[0] and item i from 1 to 6 maps to check[7 - i], e.g. item 1 to check[6].
     */
    int[] check = new int[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtime_set);
        initActionBar();
        ll_cycle = (LinearLayout) findViewById(R.id.ll_cycle);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        tv_cycle = (TextView) findViewById(R.id.tv_cycle);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        ll_cycle.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        items = getResources().getStringArray(R.array.day_text);



        // The picker and the cycle label are set up only when the launching intent carries extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            hour1 = bundle.getString("hour1");
            hour2 = bundle.getString("hour2");

            minute1 = bundle.getString("minute1");
            minute2 = bundle.getString("minute2");
            cycle = bundle.getString("cycle");
            tv_starttime.setText(hour1 + ":" + minute1);
            tv_endtime.setText(hour2 + ":" + minute2);

            // Both branches amount to check[k] = 1 when character k of cycle is '1' and 0
            // otherwise; e.g. "1000001" sets check[0] and check[6]. cycle needs at least seven
            // characters.
            char[] ss = cycle.toCharArray();
            for (int i = 0; i < 7; i++) {
                if (i == 0) {
                    if (ss[0] == '1') {
                        check[i] = 1;
                    } else {
                        check[i] = 0;
                    }
                } else {
                    if (ss[7 - i] == '1') {
                        check[7 - i] = 1;
                    } else {
                        check[7 - i] = 0;
                    }
                }
            }

            // 选择起止时间段，24点时分钟固定为00
            pk = new PeriodTimePicker(RTimeSetActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pk.getmDateDialog().dismiss();

                    if (pk.hour1.endsWith("24")) {
                        if (!pk.minute1.equals("00")) {
                            pk.minute1 = "00";
                        }
                    }

                    if (pk.hour2.endsWith("24")) {
                        if (!pk.minute2.equals("00")) {
                            pk.minute2 = "00";
                        }
                    }
                    // The adjusted picker values become both the stored result values and the two
                    // labels; the picker dialog is already dismissed at this point.
                    hour1 = pk.hour1;
                    hour2 = pk.hour2;

                    minute1 = pk.minute1;
                    minute2 = pk.minute2;
                    tv_starttime.setText(hour1 + ":" + minute1);
                    tv_endtime.setText(hour2 + ":" + minute2);

                    Utils.log(1, TAG, "period:" + pk.getPeriod());
                }
            }, false);
            tv_cycle.setText(getCycleStr());
        }
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_title_center.setText("自定义时间段");
        tv_title_center.setVisibility(View.VISIBLE);
    }

    /**
     * setResult with code 1 hands the five values back to the activity that started this one for a
     * result; the class named in the intent is not launched here.
     */
    public void enSure(View view) {
        Intent intent = new Intent(this, RecordTimeSet3Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hour1", hour1);
        bundle.putString("hour2", hour2);
        bundle.putString("minute1", minute1);
        bundle.putString("minute2", minute2);
        bundle.putString("cycle", cycle);
        intent.putExtras(bundle);
        setResult(1, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cycle:
                showMutilAlertDialog(v);
                break;
            case R.id.ll_time:
                pk.show();
                break;
            case R.id.iv_title_left:// 这个就是左侧的返回键
                finish();
                break;
        }
    }

    /**
     * 多选
     *
     * @param v
     */
    public void showMutilAlertDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置一个复选按钮多项选择框
        boolean[] c = new boolean[7];
        // check is translated into the dialog's order: c[0] = check[0] and c[7 - i] = check[i], so
        // c[1] shows check[6].
        for (int i = 0; i < c.length; i++) {
            if (i == 0) {
                c[i] = check[i] == 1;
            } else {
                c[7 - i] = check[i] == 1;
            }
        }

        builder.setMultiChoiceItems(items, c, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    // A click updates check only when the day_text array has exactly seven items,
                    // using the same item-to-index mapping.
                    if (items.length == 7) {
                        if (which == 0) {
                            check[which] = 1;
                        } else {
                            check[7 - which] = 1;
                        }
                    }
                } else {
                    if (items.length == 7) {
                        if (which == 0) {
                            check[which] = 0;
                        } else {
                            check[7 - which] = 0;
                        }
                    }
                }

            }
        });
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                alertDialog3.dismiss();
                // cycle is rebuilt from check in index order, e.g. {1,0,0,0,0,0,1} gives
                // "1000001". Cancel keeps any flag changes already made in check but leaves cycle
                // as it was.
                cycle = "";
                for (int i = 0; i < check.length; i++) {
                    cycle = cycle + check[i];
                }
                tv_cycle.setText("" + getCycleStr());

                Utils.log(4, TAG, "--------cycle:" + cycle);

            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                alertDialog3.dismiss();
            }

        });

        alertDialog3 = builder.create();
        alertDialog3.show();
    }

    String getCycleStr() {
        // Names of selected days are joined in dialog order. Every item after item 0 gets a
        // leading space, so the text starts with a space when item 0 is unselected, and it is
        // empty when nothing is selected.
        String cycleTemp = "";
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                if (check[0] == 1) {
                    cycleTemp = cycleTemp + items[0];
                }
            } else {
                if (check[7 - i] == 1) {
                    cycleTemp = cycleTemp + " " + items[i];
                }
            }
        }
        return cycleTemp;
    }

}
