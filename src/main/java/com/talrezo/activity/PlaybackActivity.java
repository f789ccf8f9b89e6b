/*
 * Shows a month calendar grid and a 24-hour strip for one camera taken from
 * MainActivity.deviceList, asks the device over NetCore for its recording history on a chosen
 * date, and colours the days and hours from the reply. onCreate builds the widgets through init,
 * picks the device by the "position" extra and starts CmdThread for the current date. Day clicks
 * and the month arrows send the same 0x358 query through fresh. Replies come back on the main
 * thread through EventBus to haveEventBus, which caches the per-day and per-hour strings in
 * chsmonth and chsday. HourClickListener reads that cache and opens PlayRecordingActivity for an
 * hour that has recordings.
 */
package com.talrezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.PlaybackActivityEvent;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.Commond;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.log.AppLog;
import com.ndk.api.NetCore;

import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaybackActivity extends Activity implements View.OnClickListener {
    private TextView dateText;
    private ImageView preBtn, nextBtn;
    private LinearLayout dateLayout;
    private ImageView nextHourBtn, preHourBtn;
    /**
     * dayText has 42 cells, six rows of seven, filled row by row by drawDayWidget; hourText has
     * one cell per hour from 0 to 23.
     */
    private TextView[] dayText, hourText;
    private LinearLayout hourLayout;
    private DisplayMetrics outMetrics;
    private Calendar cal;
    /**
     * month is zero-based as in Calendar, so it is shown and sent as month + 1; date is the
     * selected day of month, starting at today and changed by DayClickListener.
     */
    private int year, month;
    private int date = 1;
    private DayClickListener dayClickListener;
    /**
     * dayName holds the current month's day numbers at their grid cells and outDayName the
     * neighbouring months' numbers; drawDayNumber clears and refills both.
     */
    private String[] dayName;
    private String[] outDayName;
    private DeviceInfo ipcInfo;// 设备信息
    /**
     * These hold the last received per-day and per-hour status strings, one character per day or
     * hour; they are null until the first reply, and DayClickListener checks that to paint every
     * cell as empty first.
     */
    char[] chsmonth, chsday; // 月份是否有录像信息 0或1或2
    String resultmonth;
    String resultday;
    private HorizontalScrollView scroll;
    private int screenWidth;
    /**
     * This is the index into MainActivity.deviceList, also forwarded to PlayRecordingActivity so
     * it opens the same device.
     */
    private int position = 0;// ipc list index

    /**
     * 无录像文件的
     **/
    public static final int ALERT_TYPE_NULL = 0;

    /**
     * 有录像文件的
     **/
    public static final int ALERT_TYPE_NORMAL = 1;

    /**
     * 有事件录像文件的
     **/
    public static final int ALERT_TYPE_EVENT = 2;

    private String TAG = "PlaybackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_activity_layout);
        // Registration happens before the query is sent, so the 0x358 reply has a subscriber;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        init();
        position = getIntent().getIntExtra("position", 0);
        // Without a device list there is nothing to query, so the activity closes and ipcInfo
        // stays null.
        if (MainActivity.deviceList == null || MainActivity.deviceList.isEmpty()) {
            Utils.log(4, TAG, "----- Main list is null!");
            finish();
        } else {
            ipcInfo = MainActivity.deviceList.get(position);
            // The device reports to MainActivity's statushandler; onResume repeats this each time
            // the screen returns.
            ipcInfo.setHandlerActivity(MainActivity.getInstance().statushandler);
            // The first history query uses today's year, month and date as set in init.
            new CmdThread(this).start();
        }
        Utils.log(1, TAG, "======onCreate");
    }

    private void init() {
        outMetrics = new DisplayMetrics();
        // The screen width is kept for the hour arrows, which scroll by half of it.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        dateText = (TextView) findViewById(R.id.date_text);
        preBtn = (ImageView) findViewById(R.id.pre_btn);
        nextBtn = (ImageView) findViewById(R.id.next_btn);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        preHourBtn = (ImageView) findViewById(R.id.pre_hour_btn);
        nextHourBtn = (ImageView) findViewById(R.id.next_hour_btn);
        preHourBtn.setOnClickListener(this);
        nextHourBtn.setOnClickListener(this);

        dayClickListener = new DayClickListener();
        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        hourLayout = (LinearLayout) findViewById(R.id.hour_layout);
        scroll = (HorizontalScrollView) findViewById(R.id.hour_scroll);
        // 42 cells cover any month, since a month spans at most six rows of seven days.
        dayText = new TextView[42];
        dayName = new String[42];
        outDayName = new String[42];
        hourText = new TextView[24];
        // Order matters: the weekday header row must be added to dateLayout before the six rows,
        // and the cells must exist before drawDayNumber fills them.
        drawDayName();
        drawDayWidget();
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        date = cal.get(Calendar.DATE);
        dateText.setText(year + "-" + (month + 1));
        drawDayNumber(year, month);
        drawHour();
    }

    private void drawDayName() {
        String[] dayNameArray = getResources().getStringArray(R.array.day_name);
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < dayNameArray.length; i++) {
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 with wrap width splits the row evenly between the day names.
            lp2.weight = 1;
            textView.setLayoutParams(lp2);
            textView.setTextColor(getResources().getColor(R.color.day_name));
            textView.setText(dayNameArray[i]);
            textView.setGravity(Gravity.CENTER);
            layout.addView(textView);
        }
        dateLayout.addView(layout);
    }

    private void drawDayWidget() {
        // k runs over all 42 cells, so row i, column j is cell k = 7 * i + j; e.g. row 2, column 3
        // is cell 17.
        for (int i = 0, k = 0; i < 6; i++) {
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(lp);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 7; j++, k++) {
                TextView textView = new TextView(this);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp2.weight = 1;
                textView.setLayoutParams(lp2);
                textView.setBackgroundResource(R.drawable.in_day);
                textView.setGravity(Gravity.CENTER);
                layout.addView(textView);
                dayText[k] = textView;
            }
            dateLayout.addView(layout);
        }
    }

    /**
     * 绘制本月日期
     *
     * @param yeay
     * @param month 月是从0开始的
     */
    private void drawDayNumber(int yeay, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(yeay, month, 1);
        // DAY_OF_WEEK is 1 for Sunday, so a month starting on Sunday starts in column 0; a month
        // starting on Wednesday (4) starts at cell 3.
        int dayNum1 = cal.get(Calendar.DAY_OF_WEEK) - 1; // 本月第一天所在的位置
        int dayNum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);// 本月有多少天
        Calendar cal2 = Calendar.getInstance();
        // For January, month - 1 is -1; Calendar's lenient default rolls it back to December of
        // the previous year.
        cal2.set(yeay, month - 1, 1);// 本月的上一月
        int dayNum2 = cal2.getActualMaximum(Calendar.DAY_OF_MONTH); // 上一月有多少天
        // 清空日期
        for (int i = 0; i < dayName.length; i++) {
            dayName[i] = null;
            outDayName[i] = null;
        }

        // For example, start cell 3 and 31 days fill cells 3 to 33 with 1 to 31.
        for (int i = dayNum1, j = 1; i < dayNum1 + dayNum; i++, j++) {
            dayName[i] = String.valueOf(j);
        }

        // 上月末尾的日期
        for (int i = 0, j = dayNum2 - dayNum1 + 1; j <= dayNum2; i++, j++) {
            outDayName[i] = String.valueOf(j);
        }

        // 下月开头的日期
        for (int i = dayNum1 + dayNum, j = 1; i < 42; i++, j++) {
            outDayName[i] = String.valueOf(j);
        }

        // In the first pass, in-month cells get a zero-padded number, e.g. 5 becomes 05, plus the
        // day listener; every other cell is blanked and loses its listener, so only current-month
        // days can be selected.
        for (int i = 0; i < dayText.length; i++) {
            String text = dayName[i];
            if (text != null) {
                if (text.length() == 1) {
                    text = "0" + text;
                }
                dayText[i].setText(text);
                dayText[i].setBackgroundResource(R.drawable.in_day);
                dayText[i].setTextColor(getResources().getColor(R.color.in_day_name));
                dayText[i].setOnClickListener(dayClickListener);
            } else {
                dayText[i].setText("");
                dayText[i].setOnClickListener(null);
            }
        }

        // The second pass writes the neighbour-month numbers over the blanked cells with the
        // out_day look; it sets no listener, so those cells stay unclickable.
        for (int i = 0; i < dayText.length; i++) {
            String text = outDayName[i];
            if (text != null) {
                if (text.length() == 1) {
                    text = "0" + text;
                }
                dayText[i].setText(text);
                dayText[i].setBackgroundResource(R.drawable.out_day);
                dayText[i].setTextColor(getResources().getColor(R.color.out_day_name));
            }
        }
    }

    /**
     * 绘制24小时
     */
    private void drawHour() {
        for (int i = 0; i < 24; i++) {
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.setMargins(0, 0, 10, 0);
            textView.setLayoutParams(lp2);
            textView.setBackgroundResource(R.drawable.hour);
            textView.setTextColor(getResources().getColor(R.color.in_day_name));
            textView.setGravity(Gravity.CENTER);
            // Each listener keeps its own hour, so a click knows which of the 24 slots it stands
            // for.
            textView.setOnClickListener(new HourClickListener(i));
            // The label is zero-padded, e.g. 7 becomes 07:00 while 13 stays 13:00.
            if (i < 10) {
                textView.setText("0" + i + ":" + "00");
            } else {
                textView.setText(i + ":" + "00");
            }
            hourLayout.addView(textView);
            hourText[i] = textView;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.pre_btn:
                    // Going back from January wraps to December of the previous year; next_btn
                    // wraps December to January the same way.
                    if (month == 0) {
                        year--;
                        month = 11;
                    } else {
                        month--;
                    }
                    dateText.setText(year + "-" + (month + 1));
                    drawDayNumber(year, month);
                    // The query reuses the selected day number in the new month; the grid is
                    // redrawn first so the reply is coloured onto the new layout.
                    fresh(date);
                    break;
                case R.id.next_btn:
                    if (month == 11) {
                        year++;
                        month = 0;
                    } else {
                        month++;
                    }
                    dateText.setText(year + "-" + (month + 1));
                    drawDayNumber(year, month);
                    fresh(date);
                    break;
                case R.id.pre_hour_btn:
                    // The hour arrows scroll the strip by half a screen, left for negative and
                    // right for positive.
                    scroll.smoothScrollBy(-screenWidth / 2, 0);
                    break;
                case R.id.next_hour_btn:
                    scroll.smoothScrollBy(screenWidth / 2, 0);
                    break;

            }

        } catch (Exception e) {
        }
    }

    /**
     * 刷新录像文件的显示
     *
     * @param day
     */
    private void fresh(int day) {
        // The history request carries year, month + 1 and the given day, sent on the device's
        // NetCore index; the reply arrives later in haveEventBus under the same command number. A
        // negative return code is recorded on the device with setCmd(2).
        int index = ipcInfo.getIndex();
        String body = Commond.GET_REC_HISTORY_CMD_BODY(Integer.toString(year), Integer.toString(month + 1), Integer.toString(day));
        int rc = NetCore.NMSendCmd(index, 0x358, body, body.length());
        if (rc < 0) {
            ipcInfo.setCmd(2);
        }
    }

    /**
     * This runs the first history query off the UI thread: start is overridden so the work goes to
     * ThreadManager rather than a new thread. The constructor argument is not kept, because run
     * reads the enclosing activity's fields.
     */
    class CmdThread extends Thread {

        public CmdThread(PlaybackActivity playbackActivity) {
        }

        @Override
        public void start() {
            ThreadManager.execute(this);
        }

        @Override
        public void run() {
            int index = ipcInfo.getIndex();
            String body = Commond.GET_REC_HISTORY_CMD_BODY(Integer.toString(year), Integer.toString(month + 1), Integer.toString(date));
            AppLog.e("EEEEE " + body + "  " + year + "   " + (month + 1) + "   " + date);
            int rc = NetCore.NMSendCmd(index, 0x358, body, body.length());
            if (rc < 0) {
                ipcInfo.setCmd(2);
            }
        }
    }

    /**
     * 根据月份的no录像，alert,event标定颜色
     *
     * @param param
     * @param type
     */
    private void drawAlertDay(int param, int type) {
        // param is a zero-based day of month, and adding the first-day column turns it into a grid
        // cell; e.g. index 14 (the 15th) with start cell 3 is cell 17.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        int dayNum1 = cal.get(Calendar.DAY_OF_WEEK) - 1;
        param += dayNum1;
        // This keeps the index inside the 42 cells, since callers pass up to 31 days whatever the
        // month's length.
        if (param < dayText.length) {
            if (ALERT_TYPE_NORMAL == type) {
                dayText[param].setBackgroundResource(R.drawable.alert_normal_day);
            } else if (ALERT_TYPE_EVENT == type) {
                dayText[param].setBackgroundResource(R.drawable.alert_event_day);
            } else if (ALERT_TYPE_NULL == type) {
                dayText[param].setBackgroundResource(R.drawable.alert_null_day);
            }
            // The selected date gets the select variant of the same status colour instead, so the
            // selection stays visible after repainting.
            if (param == date + dayNum1 - 1) {
                switch (type) {
                    case ALERT_TYPE_NULL:
                        dayText[date + dayNum1 - 1].setBackgroundResource(R.drawable.alert_null_day_select);
                        break;
                    case ALERT_TYPE_NORMAL:
                        dayText[date + dayNum1 - 1].setBackgroundResource(R.drawable.alert_normal_day_select);
                        break;
                    case ALERT_TYPE_EVENT:
                        dayText[date + dayNum1 - 1].setBackgroundResource(R.drawable.alert_event_day_select);
                        break;
                }
            }
        }
    }

    /**
     * 根据小时的三种录像文件标定颜色
     *
     * @param param
     * @param type
     */
    private void drawAlertHour(int param, int type) {
        // param is the hour from 0 to 23 and indexes hourText directly; a type other than the
        // three constants leaves the cell unchanged.
        if (ALERT_TYPE_NORMAL == type) {
            hourText[param].setBackgroundResource(R.drawable.alert_normal_hour);
        } else if (ALERT_TYPE_EVENT == type) {
            hourText[param].setBackgroundResource(R.drawable.alert_event_hour);
        } else if (ALERT_TYPE_NULL == type) {
            hourText[param].setBackgroundResource(R.drawable.alert_null_hour);
        }
    }

    /**
     * Events are delivered on the main thread, so views can be changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void haveEventBus(PlaybackActivityEvent mes) {

        try {
            int what = mes.getMsg().what;
            switch (what) {
                // This is the history reply, with the same command number that fresh and CmdThread
                // send.
                case 0x358:
                    String resp = (String) mes.getMsg().obj;
                    Utils.log(1, TAG, "=========resp:" + resp);
                    HashMap<String, String> resultmap = Commond.GET_REC_HISTORY_CMD_RESULT(resp, resp.length());
                    // This local month is the reply's per-day status string, and inside this case
                    // it hides the month field.
                    String month = resultmap.get("month");
                    if (null != month) {
                        Utils.log(1, TAG, "month:" + month);
                        char[] chs = month.toCharArray();
                        resultmonth = month;
                        chsmonth = chs;
                        for (int i = 0; i < month.length(); i++) {
                            // Only a 31-character string is drawn, one character per day from day
                            // 1; any other length stops at the first step and paints nothing,
                            // though the string is still cached. '0', '1' and '2' map to
                            // ALERT_TYPE_NULL, NORMAL and EVENT, and other characters are skipped.
                            if (month.length() != 31) {
                                break;
                            }
                            if ('1' == chs[i]) {
                                drawAlertDay(i, ALERT_TYPE_NORMAL);
                            } else if ('2' == chs[i]) {
                                drawAlertDay(i, ALERT_TYPE_EVENT);
                            } else if ('0' == chs[i]) {
                                drawAlertDay(i, ALERT_TYPE_NULL);
                            }
                        }
                        // The hourly string is read only when a month string came back, and it
                        // must have exactly 24 characters, one per hour from 00:00.
                        String day = resultmap.get("day");
                        if (null != day) {
                            char[] dchs = day.toCharArray();
                            resultday = day;
                            chsday = dchs;
                            for (int i = 0; i < day.length(); i++) {
                                if (day.length() != 24) {
                                    break;
                                }
                                if ('1' == dchs[i]) {
                                    drawAlertHour(i, ALERT_TYPE_NORMAL);
                                } else if ('2' == dchs[i]) {
                                    drawAlertHour(i, ALERT_TYPE_EVENT);
                                } else if ('0' == dchs[i]) {
                                    drawAlertHour(i, ALERT_TYPE_NULL);
                                }
                            }

                        }
                    }
                    break;
                // Message type 3 shows a network-disconnected toast and closes the screen.
                case 3:
                    Toast.makeText(PlaybackActivity.this, "网络断开", Toast.LENGTH_LONG).show();
                    finish();
                    break;


                default:
                    break;

            }
        } catch (Exception e) {
            // Any failure in handling, such as a null reply string, is logged and the views stay
            // as they were.
            Utils.log(4, TAG, " " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 设置某一天点中后的效果并获取回放数据
     */
    class DayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Utils.log(1, TAG, "DayClickListener into");
            // The click marks the cell at once; a later reply repaints it through drawAlertDay
            // with the status-specific select background.
            v.setBackgroundResource(R.drawable.alert_day_select);
            TextView textView = (TextView) v;
            String day = (String) textView.getText();
            // Labels are zero-padded, e.g. 05, and parseInt reads that as 5.
            date = Integer.parseInt(day);
            // Until a reply has filled both caches, every day and hour cell is painted as having
            // no recordings before the query is sent.
            if (chsmonth == null || chsday == null) {
                for (int i = 0; i < 31; i++) {
                    drawAlertDay(i, ALERT_TYPE_NULL);
                }
                for (int i = 0; i < 24; i++) {
                    drawAlertHour(i, ALERT_TYPE_NULL);
                }
            }
            fresh(date);
        }

    }

    /**
     * 跳转
     */
    class HourClickListener implements View.OnClickListener {
        /**
         * The default of -1 fails the check in onClick; drawHour passes hours 0 to 23.
         */
        int Hour = -1;

        public HourClickListener(int hour) {
            Hour = hour;
        }

        @Override
        public void onClick(View v) {
            // Playback opens only when the cached status for this hour is not '0'; before any
            // reply chsday is null and clicks do nothing.
            if (Hour >= 0 && chsday != null && chsday.length > Hour && chsday[Hour] != '0') {
                Intent playintent = new Intent(PlaybackActivity.this, PlayRecordingActivity.class);
                // All date parts go as strings, with the month one-based, plus the device position
                // so the next screen uses the same list entry.
                playintent.putExtra("hour", "" + Hour);
                playintent.putExtra("year", Integer.toString(year));
                playintent.putExtra("month", Integer.toString(month + 1));
                playintent.putExtra("day", Integer.toString(date));
                playintent.putExtra("position", position);
                startActivity(playintent);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the handler is re-attached; the screen closes unless the device status
        // is 3 or 4, and otherwise Utils.startHeartThread is run.
        ipcInfo.setHandlerActivity(MainActivity.getInstance().statushandler);
        if (ipcInfo.getStatus() != 3 && ipcInfo.getStatus() != 4) {
            finish();
            return;
        }
        Utils.startHeartThread();
        Utils.log(1, TAG, "onResume()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate, so the finished activity receives no more
        // events.
        EventBus.getDefault().unregister(this);
    }

}
