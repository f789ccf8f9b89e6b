/*
 * Lets the user view and change a device's weekly time plan, either its recording plan or its
 * alarm time, depending on which screen started it. onCreate looks up the device in
 * MainActivity.deviceList, and a getThread sends a query command through NetCore. The reply comes
 * back on the main thread as a RecordTimeSetActivityEvent; haveEventBus parses it, and getTime
 * sets the radio buttons and the per-day list. The ensure button runs setTime, which builds a mode
 * and seven day strings, and a setThread sends them; the device's acknowledgement then closes the
 * screen. Both worker classes read the activity's fields, so those fields are set before a worker
 * is started.
 */
package com.talrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.adapter.WeekAdapter;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.RecordTimeSetActivityEvent;
import com.talrezo.camera.utils.Utils;
import com.talrezo.db.WeekDay;
import com.talrezo.utils.Commond;
import com.talrezo.utils.FilterPopupWindowTools;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ThreadManager;
import com.ndk.api.NetCore;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordTimeSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Overwritten in onCreate by the "activity" intent extra; it is compared with the two names
     * below to pick the title and the commands that both workers send.
     */
    String activity = "DeviceSettingActivity";//默认由DeviceSettingActivity启动
    String fromactivity1 = "DeviceSettingActivity";//由DeviceSettingActivity启动
    String fromactivity2 = "DeviceDetectionActivity";//由DeviceDetectionActivity启动
    WeekAdapter weekAdapter;
    RadioGroup radioGroup;
    RadioButton rb_allday;
    RadioButton rb_workday;
    RadioButton rb_custom;
    ListView week_list;
    Button ensureBtn, cancelBtn;
    ArrayList<WeekDay> setweekdayList;
    /**
     * One WeekDay per day, index 0 to 6; starts as seven defaults in onCreate and is replaced with
     * parsed periods in getTime.
     */
    ArrayList<WeekDay> getweekdayList;
    /**
     * Index into MainActivity.deviceList taken from the intent, 0 when the extra is absent.
     */
    private int position;
    /**
     * Day names from R.array.day_text; its length sets how many day entries getTime reads from a
     * reply.
     */
    String[] list;

    TextView tv_title;
    private DeviceInfo device;
    /**
     * Connection handle passed to every NetCore send and disconnect on this screen.
     */
    private int index;

    /**
     * Command strings for days 0 to 6, filled on the main thread by setTime and read by setThread
     * on the worker.
     */
    String time0, time1, time2, time3, time4, time5, time6;
    private String TAG = RecordTimeSetActivity.class.getSimpleName();
    private FilterPopupWindowTools tools;

    /**
     * Sent with the day strings, and matched in replies as the quoted "0", "1" or "2".
     */
    int mode = 0;//0为自定义，1为工作日，2为全天

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_time_set_activity_layout);
        EventBus.getDefault().register(this);

        list = getResources().getStringArray(R.array.day_text);
        // Seven placeholder days give the adapter rows to show before the device replies.
        getweekdayList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            WeekDay weekDay = new WeekDay(i);
            getweekdayList.add(i, weekDay);
        }
        // init must run before the title is set, because initActionBar is where tv_title is found.
        init();
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        activity = intent.getStringExtra("activity");

        if (activity.equals(fromactivity1)) {
            tv_title.setText(R.string.plan_model_set_activity);
        } else if (activity.equals(fromactivity2)) {
            tv_title.setText(R.string.alarmtime_model_set_activity);
        }

        device = MainActivity.deviceList.get(position);
        device.setHandlerActivity(MainActivity.getInstance().statushandler);
        index = device.getIndex();
        // The query goes out off the main thread; its answer comes back through haveEventBus, not
        // through this thread.
        getThread getThread = new getThread(RecordTimeSetActivity.this);
        getThread.start();
    }

    protected void init() {
        initActionBar();
        week_list = (ListView) findViewById(R.id.week_list);
        weekAdapter = new WeekAdapter(this, list, getweekdayList);
        week_list.setAdapter(weekAdapter);
        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        ensureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rb_allday = (RadioButton) findViewById(R.id.rb_allday);
        rb_workday = (RadioButton) findViewById(R.id.rb_workday);
        rb_custom = (RadioButton) findViewById(R.id.rb_custom);
        // Only custom mode shows the per-day list. The listener also fires when code calls
        // radioGroup.check, so parsed replies switch the list's visibility too.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_allday:
                        week_list.setVisibility(View.GONE);
                        break;
                    case R.id.rb_workday:
                        week_list.setVisibility(View.GONE);
                        break;
                    case R.id.rb_custom:
                        week_list.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title_center);
        tv_title.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.ensureBtn:
                setTime();
                break;


        }
    }

    private void setTime() {
        // If no button is checked, the id matches no case, and the previous mode and day strings
        // (null on first use) are sent unchanged.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        switch (selectedId) {
            case R.id.rb_allday:
                mode = 2;
                time0 = "-week0 0~96";
                time1 = "-week1 0~96";
                time2 = "-week2 0~96";
                time3 = "-week3 0~96";
                time4 = "-week4 0~96";
                time5 = "-week5 0~96";
                time6 = "-week6 0~96";
                break;
            case R.id.rb_custom:
                mode = 0;
                time0 = weekAdapter.getWeekday().get(0).getCmd();
                time1 = weekAdapter.getWeekday().get(1).getCmd();
                time2 = weekAdapter.getWeekday().get(2).getCmd();
                time3 = weekAdapter.getWeekday().get(3).getCmd();
                time4 = weekAdapter.getWeekday().get(4).getCmd();
                time5 = weekAdapter.getWeekday().get(5).getCmd();
                time6 = weekAdapter.getWeekday().get(6).getCmd();
                break;
            // Days 0 and 6 get none and days 1 to 5 the full range, the same layout getTime
            // rebuilds for mode 1.
            case R.id.rb_workday:
                mode = 1;
                time0 = "-week0 none";
                time1 = "-week1 0~96";
                time2 = "-week2 0~96";
                time3 = "-week3 0~96";
                time4 = "-week4 0~96";
                time5 = "-week5 0~96";
                time6 = "-week6 none";
                break;
        }
        // Day strings and mode are set before start, so the worker reads finished values.
        new setThread(RecordTimeSetActivity.this).start();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void haveEventBus(RecordTimeSetActivityEvent event) {
        Utils.log(1, TAG, "into RecordTimeSetActivity.Handler");
        ArrayList<String> list;
        // The message obj is cast to String; the what code tells which command the reply belongs
        // to.
        String result_msg_body = (String) event.getMsg().obj;
        int msg_id = event.getMsg().what;
        switch (msg_id) {
            // Reply to the recording plan query sent by getThread.
            case 834:
                list = Commond.GET_REC_PLAN_CMD_RESULT(result_msg_body, result_msg_body.length());
                getTime(list);
                Utils.log(1, TAG, "views have been refreshed");
                break;
            case 836:
                Toast.makeText(this, R.string.record_set_success, Toast.LENGTH_SHORT).show();
                Utils.log(1, TAG, "record set success");
                finish();
                break;
            // Code 854 is used both to read and to set alarm times. A body of 20 characters or
            // fewer is taken as the set acknowledgement; a longer one is a query reply to parse.
            case 854:
                Utils.log(1, TAG, "AreaTime set success===" + result_msg_body);
                list = Commond.GET_REC_PLAN_CMD_RESULT(result_msg_body, result_msg_body.length());
                if (result_msg_body.length() <= 20) {
                    Toast.makeText(this, R.string.record_set_success, Toast.LENGTH_SHORT).show();
                    Utils.log(1, TAG, "record set success");
                    finish();
                } else {
                    // For mode 0, the second and third entries are dropped so that entries from
                    // index 1 onward line up with days 0 to 6 for getTime.
                    if (list.get(0).equals("\"0\"")) {
                        list.remove(1);
                        list.remove(1);
                        radioGroup.check(R.id.rb_custom);
                    } else if (list.get(0).equals("\"1\"")) {
                        radioGroup.check(R.id.rb_workday);
                    } else if (list.get(0).equals("\"2\"")) {
                        radioGroup.check(R.id.rb_allday);
                    }
                    getTime(list);
                    Utils.log(1, TAG, "views have been refreshed-----" + list.get(0));
                }


                break;
            // Connection lost: the screen closes, since nothing can be read or sent.
            case 3:
                Toast.makeText(this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    /**
     * Turns a parsed reply into WeekDay periods. Entry 0 is the quoted mode. For modes 1 and 2 the
     * reply's day entries are replaced by fixed lists, so entries 1 to 7 hold one day's text each.
     * Any exception is logged and the list view keeps its old days; this includes a mode matching
     * no branch, which leaves the list empty.
     */
    private void getTime(ArrayList<String> list) {


        try {
            int weeks = 0;
            int start = 0;
            int end = 0;
            if (list.size() >= 1 && list.get(0).equals("\"0\"")) {
                radioGroup.check(R.id.rb_custom);

            } else {
                // Index 0 takes the place of the mode entry and is never read; indexes 1 to 7 are
                // days 0 to 6. An empty string means the day has no period.
                ArrayList<String> list1 = new ArrayList<>();
                if (list.size() >= 3 && list.get(0).equals("\"1\"")) {
                    list1.add("");
                    list1.add("");
                    list1.add("0~95,");
                    list1.add("0~95,");
                    list1.add("0~95,");
                    list1.add("0~95,");
                    list1.add("0~95,");
                    list1.add("");
                    radioGroup.check(R.id.rb_workday);
                } else if (list.size() >= 1 && list.get(0).equals("\"2\"")) {
                    list1.add("");
                    list1.add("0~95,");
                    list1.add("0~95,");
                    list1.add("0~95,");
                    list1.add("0~95,");
                    list1.add("0~95,");
                    list1.add("0~95,");
                    list1.add("0~95,");
                    radioGroup.check(R.id.rb_allday);
                }
                list = list1;
            }

            getweekdayList = new ArrayList<>();
            String theString[] = new String[100];
            String weekString[] = new String[100];
            String duanString[] = new String[100];
            Utils.log(1, TAG, "===getChildCount: " + week_list.getChildCount());

            Utils.log(1, TAG, "===this.list.length: " + this.list.length);
            // k starts at 1 to skip the mode entry, and day k-1 reads entry k.
            for (int k = 1; k < this.list.length + 1; k++) {
                Utils.log(1, TAG, "===for: " + k);
                int i = 0;
                weeks = 0;
                theString = new String[100];
                theString[0] = list.get(k);
                // Matches either a range "a~b" or a lone number, each part one or two digits; for
                // example, "8~11,20," yields "8~11" and "20".
                Pattern pattern = Pattern.compile("([0-9]{1,2}~[0-9]{1,2})|[0-9]{1,2}");
                Matcher matcher = pattern.matcher(theString[0]);
                //循环查找n次
                while (matcher.find()) {
                    theString[i] = matcher.group();
                    i++;
                    weeks++;

                }

                // A lone number becomes a one-slot period with equal start and end; parseInt also
                // drops a leading zero, so "05" becomes "5".
                for (int w = 0; w < weeks; w++) {
                    if (!theString[w].contains("~")) {
                        weekString[w] = theString[w];
                        duanString[w] = Integer.parseInt(theString[w]) + "";
                    } else {
                        Pattern week = Pattern.compile("[0-9]{1,2}");
                        Matcher weekMatcher = week.matcher(theString[w]);
                        String[] pair = new String[3];
                        int duan = 0;
                        while (weekMatcher.find()) {
                            pair[duan] = weekMatcher.group();
                            duan++;
                        }
                        // A token matched by the range pattern always holds two numbers, so pair
                        // gets a start and an end.
                        if (duan == 2) {
                            weekString[w] = pair[0];
                            duanString[w] = pair[1];
                        }
                    }

                }

                WeekDay weekDay = new WeekDay(k - 1);


                //里层循环中，保证是哪一天list【k】的值
                if (weeks > 0) {

                    //第一段起始时刻
                    start = Integer.parseInt(weekString[0]);
                    //第一段截止时刻
                    end = Integer.parseInt(duanString[0]);

                    // The end slot is inclusive, so one is added to get the closing time. Each
                    // slot is 15 minutes: "0~95" gives start 0, which is 0:00, and end 96, which
                    // is 24:00; "8~11" gives 2:00 to 3:00.
                    end++;

                    int shi1 = start / 4;
                    int fen1 = (start % 4) * 15;

                    int shi2 = end / 4;
                    int fen2 = (end % 4) * 15;

                    weekDay.setPeriod1(shi1, fen1, shi2, fen2);
                    Utils.log(1, TAG, "===" + shi1 + ":" + fen1 + "--" + shi2 + ":" + fen2);
                    weekDay.setChecked(true);

                }
                // At most three periods per day are read; any further matches are ignored.
                if (weeks > 1) {

                    //第二段起始时刻
                    start = Integer.parseInt(weekString[1]);
                    //第二段截止时刻
                    end = Integer.parseInt(duanString[1]);

                    int shi1 = start / 4;
                    int fen1 = (start % 4) * 15;

                    end++;
                    int shi2 = end / 4;
                    int fen2 = (end % 4) * 15;

                    weekDay.setPeriod2(shi1, fen1, shi2, fen2);
                    Utils.log(1, TAG, "===" + shi1 + ":" + fen1 + "--" + shi2 + ":" + fen2);
                }
                // Third period, converted the same way as the first two.
                if (weeks > 2) {

                    //第三段起始时刻
                    start = Integer.parseInt(weekString[2]);
                    //第三段截止时刻
                    end = Integer.parseInt(duanString[2]);
                    end++;
                    int shi1 = start / 4;
                    int fen1 = (start % 4) * 15;

                    int shi2 = end / 4;
                    int fen2 = (end % 4) * 15;
                    weekDay.setPeriod3(shi1, fen1, shi2, fen2);
                    Utils.log(1, TAG, "===" + shi1 + ":" + fen1 + "--" + shi2 + ":" + fen2);
                }
                // Days are appended in order, so list position equals the WeekDay's day number.
                getweekdayList.add(k - 1, weekDay);
            }

            // Setting the adapter again makes the ListView rebuild its rows from the new days.
            weekAdapter.setWeekday(getweekdayList);

            week_list.setAdapter(weekAdapter);
            Toast.makeText(this, R.string.record_get_success, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that later events are not delivered to a finished activity.
        EventBus.getDefault().unregister(this);

    }


    /**
     * start is overridden to hand this object to ThreadManager.execute as a task, so run is
     * executed through ThreadManager instead of by Thread.start.
     */
    class setThread extends Thread {


        private RecordTimeSetActivity recordTimeSetActivity;

        @Override
        public void start() {
            ThreadManager.execute(this);
        }

        public setThread(RecordTimeSetActivity recordTimeSetActivity) {
            this.recordTimeSetActivity = recordTimeSetActivity;
        }


        @Override
        public void run() {


            // Two commands go out in order: 840 with the record parameter body, then 836 with the
            // plan. A negative return disconnects and stops before the next send. The 836 reply
            // brings the success toast in haveEventBus.
            if (activity.equals(fromactivity1)) {//点击的是计划时间段
                int ren = NetCore.NMSendCmd(index, 840, Commond.SET_REC_PARA_CMD_BODY(), Commond.SET_REC_PARA_CMD_BODY().length());
                Utils.log(1, TAG, "send set rec_open cmd");
                if (ren < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "send set rec_open cmd fail");
                    return;
                }

                ren = NetCore.NMSendCmd(index, 836,
                        Commond.SET_REC_PLAN_CMD_BODY(mode, time0, time1, time2, time3, time4, time5, time6),
                        Commond.SET_REC_PLAN_CMD_BODY(mode, time0, time1, time2, time3, time4, time5, time6).length());
                Utils.log(1, TAG, "send set rec_plan cmd");
                Utils.log(1, TAG, "SET_REC_PLAN_CMD_BODY【" + Commond.SET_REC_PLAN_CMD_BODY(mode, time0, time1, time2, time3, time4, time5, time6) + "】");
                if (ren < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "send set rec_plan cmd fail");
                    return;
                }
                return;
            }

            if (activity.equals(fromactivity2)) {
                // Alarm times use a single 854 command; its short reply is the acknowledgement
                // handled in haveEventBus.
                int ren = NetCore.NMSendCmd(index, 854, Commond.SET_ALERT_TIME_CMD_BODY(mode, time0, time1, time2, time3, time4, time5, time6),
                        Commond.SET_ALERT_TIME_CMD_BODY(mode, time0, time1, time2, time3, time4, time5, time6).length());
                Utils.log(1, TAG, "send set ALERT_TIME cmd ");
                Utils.log(1, TAG, "SET_ALERT_TIME_CMD_BODY【" + Commond.SET_ALERT_TIME_CMD_BODY(mode, time0, time1, time2, time3, time4, time5, time6) + "】");
                if (ren < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "send set rec_plan cmd fail");
                    return;
                }
                return;
            }

        }
    }

    /**
     * Query worker started from onCreate; like setThread, it is run through ThreadManager rather
     * than as its own thread.
     */
    class getThread extends Thread {


        private RecordTimeSetActivity recordTimeSetActivity;

        @Override
        public void start() {
            ThreadManager.execute(this);
        }

        public getThread(RecordTimeSetActivity recordTimeSetActivity) {
            this.recordTimeSetActivity = recordTimeSetActivity;
        }


        @Override
        public void run() {


            if (activity.equals(fromactivity1)) {//点击的是计划时间段
                // 834 asks for the recording plan; the reply is parsed in the 834 case of
                // haveEventBus.
                int ren = NetCore.NMSendCmd(index, 834, Commond.GET_REC_PLAN_CMD_BODY(), Commond.GET_REC_PLAN_CMD_BODY().length());
                if (ren < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "send get rec_plan cmd fail");
                    return;
                }
                return;
            }

            if (activity.equals(fromactivity2)) {
                // The alarm query uses 854, the same code as the alarm set, which is why
                // haveEventBus tells them apart by body length.
                int ren = NetCore.NMSendCmd(index, 854, Commond.GET_ALERT_TIME_CMD_BODY(), Commond.GET_ALERT_TIME_CMD_BODY().length());
                if (ren < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "send get rec_plan cmd fail");
                    return;
                }
                return;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The handler is set again each time the screen comes back into view.
        device.setHandlerActivity(MainActivity.getInstance().statushandler);

        // Status 3 or 4 keeps the screen open and starts the heartbeat; any other status closes
        // it. This also runs right after onCreate.
        if (device.getStatus() == 3
                || device.getStatus() == 4) {
            Utils.startHeartThread();
        } else {
            finish();
        }

    }
}
