/*
 * Shows a device's alarm time plan and lets the user change it. onCreate picks the device at the
 * intent's "position" in MainActivity.deviceList and fetches its current plan over HTTP; the
 * response selects a radio mode and fills the time text. The radio group chooses off, all-day or
 * custom, and only custom shows the manual rows. Those rows open RTimeSetActivity, whose result
 * fills the hour, minute and cycle fields. The ensure button checks that start is before end, then
 * posts the plan with a period string derived from cycle; a successful reply closes the screen.
 */
package com.ys7;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.utils.TextUtils;
import com.talrezo.activity.RTimeSetActivity;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.CmdUtil;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.ys7.bean.EZgetPlanBean;
import com.ys7.bean.YStokenBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/*
 *
 * 设备报警计划设置
 *
 * */
public class EZRecordTimeSet3Activity extends BaseActivity implements View.OnClickListener {


    int mode = 0;
    int quality = 0;
    Button ensureBtn;
    Button cancelBtn;
    private DeviceInfo device;
    private int position;

    private String TAG = "RecordTimeSet3Activity";

    String[] items;
    LinearLayout ll_chekgroup2;
    LinearLayout ll_manualset;
    RelativeLayout rl_starttime;
    RelativeLayout rl_endtime;

    TextView tv_title_sub;
    RadioGroup radioGroup;
    TextView tx_time;
    TextView tx_day;
    TextView tv_title;

    RadioButton rb_none;
    RadioButton rb_allday;
    RadioButton rb_custom;


    String starttime;
    String endtime;


    String hour1 = "";
    String hour2 = "";
    String minute1 = "";
    String minute2 = "";
    /**
     * Seven '0'/'1' day flags read by getCycleStr and getDayStr: index 0 maps to day 0 and index
     * 7-i maps to day i for i from 1 to 6. The default "0000000" selects no day, so the period
     * sent is empty.
     */
    String cycle = "0000000";
    /**
     * Passed to every CmdUtil request in getThread; no shown code assigns it, so it stays 0.
     */
    private int index;
    /**
     * Chooses which commands getThread sends: 1 sends the record plan and quality requests, any
     * other value sends the alert time request.
     */
    int activity = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezrecord_time_set3);

        // Defaults to 0 when the extra is absent, so the first device in the list is used.
        position = getIntent().getIntExtra("position", 0);
        init();
        // init runs before this, so the views that the getPlan callback writes to already exist.
        device = MainActivity.deviceList.get(position);
        if (device != null) {
            if (!TextUtils.isEmpty(device.deviceId)) {
                // Channel 1 is fixed here and in setPlan.
                getPlan(MyApplication.getInstance().getYStoken(), device.deviceId, 1);

            }

        }
        // The wrapping Thread runs getThread.run() on a new thread, so getThread's own start()
        // override is not used by this call.
        new Thread(new getThread(this)).start();

    }


    protected void init() {

        initActionBar();

        // Day labels indexed 0 to 6, matched against cycle by getCycleStr.
        items = getResources().getStringArray(R.array.day_text);

        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);

        ensureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        tv_title.setText(R.string.alarmtime_model_set_activity);

        ll_chekgroup2 = (LinearLayout) findViewById(R.id.ll_chekgroup2);
        ll_manualset = (LinearLayout) findViewById(R.id.ll_manualset);

        rl_starttime = (RelativeLayout) findViewById(R.id.rl_starttime);
        rl_endtime = (RelativeLayout) findViewById(R.id.rl_endtime);
        tx_time = (TextView) findViewById(R.id.tx_time);
        tx_day = (TextView) findViewById(R.id.tx_day);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        rb_none = (RadioButton) findViewById(R.id.rb_none);
        rb_allday = (RadioButton) findViewById(R.id.rb_allday);
        rb_custom = (RadioButton) findViewById(R.id.rb_custom);


        rl_starttime.setOnClickListener(this);
        rl_endtime.setOnClickListener(this);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Off and all-day overwrite starttime/endtime. Custom leaves them as set by
                // getPlan or onActivityResult, so the ensure check sees those values.
                switch (checkedId) {
                    case R.id.rb_none:
                        // 关闭
                        ll_manualset.setVisibility(View.GONE);
                        isClose = true;
                        // A one-minute window is used so the start-before-end check on ensure
                        // still passes for a closed plan.
                        starttime = "00:00";
                        endtime = "00:01";

                        break;
                    case R.id.rb_allday:
                        // 全天
                        ll_manualset.setVisibility(View.GONE);
                        isClose = false;
                        starttime = "00:00";
                        endtime = "23:59";

                        break;
                    case R.id.rb_custom:
                        // 自定义
                        isClose = false;
                        ll_manualset.setVisibility(View.VISIBLE);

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




    /**
     * When true, the plan is posted with enable "0"; set by the radio listener and by getPlan.
     */
    boolean isClose;

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // The override only adds a log line and does not change how the activity is started.
        Utils.log(4, TAG, "startActivityForResult------requestCode:" + requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.log(4, TAG, "onActivityResult------requestCode:" + requestCode + "---" + "resultCode:" + resultCode + "---" + "Intent:" + (data == null));
        // Any result with extras is accepted whatever the request or result code. All five keys
        // are expected, because each one overwrites its field.
        if (data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();
            hour1 = extras.getString("hour1");
            hour2 = extras.getString("hour2");
            minute1 = extras.getString("minute1");
            minute2 = extras.getString("minute2");
            cycle = extras.getString("cycle");

            tx_time.setText(hour1 + ":" + minute1 + "-" + hour2 + ":" + minute2);
            tx_day.setText(getCycleStr());

            // Builds "HH:mm" strings from the picked parts; for example hour1 "08" and minute1
            // "30" give "08:30", which getTimeSec can parse.
            starttime = hour1 + ":" + minute1;
            endtime = hour2 + ":" + minute2;

        }
    }

    /**
     * Builds a space-separated list of day labels. For example cycle "1000001": i=0 reads index 0
     * and adds items[0], i=1 reads index 6 and adds " "+items[1], giving "items[0] items[1]". If
     * index 0 is '0', the result starts with a space.
     */
    String getCycleStr() {
        String str = "";
        char[] cycle_char = cycle.toCharArray();
        for (int i = 0; i < 7; ++i) {
            if (i == 0) {
                if (cycle_char[0] == '1') {
                    str += items[i];
                }
            } else {
                if (cycle_char[7 - i] == '1') {
                    str += (" " + items[i]);
                }
            }
        }
        return str;
    }

    /**
     * Same mapping as getCycleStr, but returns day numbers joined by commas; this becomes the
     * period in setPlan. For example "1000001" gives "0,1" and "0100000" gives "6". cycle must
     * hold at least seven characters.
     */
    String getDayStr() {
        String str = "";
        char[] cycle_char = cycle.toCharArray();
        for (int i = 0; i < 7; ++i) {
            if (i == 0) {
                if (cycle_char[0] == '1') {
                    str += i;
                }
            } else {
                if (cycle_char[7 - i] == '1') {
                    if (TextUtils.isEmpty(str)) {
                        str += i;
                    } else {
                        str += ("," + i);
                    }

                }
            }
        }
        return str;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.rl_starttime:
            case R.id.rl_endtime:

                // Both time rows open the same picker with the current values under request code
                // 2; the answer arrives in onActivityResult.
                Intent intent = new Intent(this, RTimeSetActivity.class);
                intent.putExtra("11", "");
                Bundle bundle = new Bundle();
                bundle.putString("hour1", hour1);
                bundle.putString("hour2", hour2);
                bundle.putString("minute1", minute1);
                bundle.putString("minute2", minute2);
                bundle.putString("cycle", cycle);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);

                break;
            case R.id.ensureBtn:
                // getTimeSec returns 0 for text it cannot parse, null included. If no mode was
                // chosen and no plan was loaded, both sides are 0, the test fails and the toast is
                // shown. "08:00" against "18:30" passes; "23:59" against "00:00" fails.
                if (getTimeSec(starttime) < getTimeSec(endtime)) {
                } else {
                    Toast.makeText(this, R.string.fail_earlier_timeset, Toast.LENGTH_LONG).show();
                    return;
                }
                // A closed plan is sent as a one-minute window from 00:00 to 00:01. The enable
                // argument is "0" for a closed plan and "1" otherwise.
                if (isClose) {
                    starttime = "00:00";
                    endtime = "00:01";
                }
                // period always comes from cycle, so off and all-day also send whatever days cycle
                // holds, and none with the default.
                setPlan(MyApplication.getInstance().getYStoken(), device.deviceId, 1, starttime, endtime, isClose ? "0" : "1");

                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only the first.
        Utils.startHeartThread();
    }



    /**
     * Formats a date as "yyyy-MM-dd HH:mm" and logs its epoch milliseconds.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long millis = date.getTime();
        Log.d("getTime()", "choice date millis: " + millis);
        return format.format(date);

    }

    /**
     * Returns milliseconds, not seconds: "HH:mm" is parsed as that time on 1970-01-01 in the
     * default time zone. Values are only comparable with each other, as in the ensure check;
     * "01:00" is 3,600,000 ms after "00:00".
     */
    private long getTimeSec(String date) {
        long millis = 0;
        try {
            millis = (new SimpleDateFormat("HH:mm")).parse(date).getTime();
            Utils.log(1, TAG, "getTimeSec: " + millis);
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
            }
            e.printStackTrace();
        }
        return millis;
    }

    // 设置设备布防时间计划
    private void setPlan(String accessToken, String deviceSerial, int channelNo, String hour, String endtime, String enable) {

        String period = getDayStr();

        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("deviceSerial", deviceSerial);
        map.put("channelNo", channelNo + "");
        map.put("startTime", hour);
        map.put("stopTime", endtime);
        map.put("period", period);
        map.put("enable", enable);
        // Success means a non-empty result code equal to "200", which shows a toast and closes the
        // activity. Other codes and network errors are only logged, so the screen stays open and
        // the user can retry.
        HttpUtils.post()
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/defence/plan/set"))
                .params(map)
                .build()
                .execute(new BaseCallback<YStokenBean>(YStokenBean.class) {
                    @Override
                    public void onResponse(ObjectResult<YStokenBean> result) {

                        AppLog.e("EEEEEEEEQQQ " + result.getCode());
                        if (!TextUtils.isEmpty(result.getCode()) && result.getCode().equals("200")) {
                            ToastUtils.showToast("设置成功！");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
                    }
                });
    }

    // 获取设备布防时间计划
    private void getPlan(String accessToken, String deviceSerial, int channelNo) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("deviceSerial", deviceSerial);
        map.put("channelNo", channelNo + "");
        HttpUtils.post().url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/defence/plan/get")).params(map)
                .build().execute(new BaseCallback<EZgetPlanBean>(EZgetPlanBean.class) {
            // Fills the screen only on code "200" with non-null data; otherwise the fields keep
            // their defaults and no radio button is selected.
            @Override
            public void onResponse(ObjectResult<EZgetPlanBean> result) {
                AppLog.e("EEEEEEEEQQQ " + result.getCode());
                if (!TextUtils.isEmpty(result.getCode()) && result.getCode().equals("200")) {
                    if (result.getData() != null) {
                        starttime = result.getData().getStartTime();
                        // Every 'n' character is removed from the stop time before it is compared
                        // or shown.
                        endtime = result.getData().getStopTime().replace("n", "");
                        int enable = result.getData().getEnable();
                        if (enable == 0) {
                            isClose = true;
                            // setChecked fires the radio listener, which replaces the fetched
                            // times with "00:00" and "00:01" before the checks below run.
                            rb_none.setChecked(true);


                        } else {
                            isClose = false;
                        }
                        // For an enabled plan, times that differ select the custom mode, which
                        // shows the manual time rows.
                        if (!TextUtils.isEmpty(starttime) && !TextUtils.isEmpty(endtime)) {
                            // An enabled plan whose times differ selects custom, so the fetched
                            // range stays and the manual rows appear. A server range of "00:00" to
                            // "23:59" therefore also shows as custom, not all-day. Equal times
                            // leave the selection untouched.
                            if (enable == 0 || starttime.equals(endtime)) {

                            } else {
                                rb_custom.setChecked(true);

                            }
                        }
                        AppLog.e("EEEE " + starttime + "-" + endtime);
                        if (!TextUtils.isEmpty(starttime) && !TextUtils.isEmpty(endtime)) {
                            if (enable == 0) {

                            } else {
                                AppLog.e("EEEE " + starttime + "-" + endtime);
                                // Only an enabled plan puts its range on screen; a closed plan
                                // leaves tx_time as it was.
                                tx_time.setText(starttime + "-" + endtime);
                            }


                        }

                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
            }
        });
    }


    /**
     * Runs the device queries that are sent through CmdUtil. The stored activity reference is kept
     * but not read by run().
     */
    class getThread extends Thread {
        private EZRecordTimeSet3Activity recordTimeSetActivity;

        public getThread(EZRecordTimeSet3Activity recordTimeSetActivity) {
            this.recordTimeSetActivity = recordTimeSetActivity;
        }

        @Override
        public void start() {
            // Hands the task to ThreadManager instead of starting a new thread; only a direct call
            // to start() on this object takes this path.
            ThreadManager.execute(this);
        }

        @Override
        public void run() {
            if (activity == 1) {
                // 获取设备信息
                CmdUtil.CMD_Get_VideoRecord_Plan(index);
                CmdUtil.CMD_Get_RecQuality(index);

            } else {
                CmdUtil.CMD_Get_AlertTime_Info(index);
            }


        }
    }
}
