/*
 * Lets the user choose when alarm notifications for one device apply: all day, closed, or a custom
 * start–end window. onCreate picks the device from the main list, then init wires the radio group
 * and restores the mode and times saved in the local device table. getPlan then asks the remote
 * plan endpoint, whose answer may replace that selection and those times. The time row opens a
 * sub-screen under request code 3, whose hours and minutes come back through onActivityResult into
 * the shared hour, minute, starttime and endtime fields. Confirming runs setTime, which stores the
 * choice locally and then posts the plan; the screen closes only after the server answers "200".
 */
package com.ys7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.talrezo.activity.NoticeTimeSetSubActivity;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.FilterPopupWindowTools;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.ys7.bean.EZgetPlanBean;
import com.ys7.bean.YStokenBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 报警时间段设置界面
 */
public class EZNoticeTimeSetActivity extends BaseActivity implements View.OnClickListener {

    String activity = "DeviceSettingActivity";
    String fromactivity1 = "DeviceSettingActivity";
    String fromactivity2 = "DeviceDetectionActivity";


    Button ensureBtn, cancelBtn;
    RadioGroup radioGroup;
    RadioButton rb_allday, rb_close, rb_custom;
    private TextView tx_time;
    private int position;
    private DeviceInfo device;
    /**
     * Mode code shared with the local table: 1 means all day, 2 means custom, and any other value
     * is shown as close; setTime writes 0 for close.
     */
    int mode = 0;
    String[] items;
    String[] list;
    private RelativeLayout rl_time;
    /**
     * The hour and minute fields stay "00" until custom times are loaded or the custom time
     * screen returns values through onActivityResult.
     */
    String hour1 = "00", hour2 = "00", minute1 = "00", minute2 = "00", cycle = "0000000";
    String time0, time1, time2, time3, time4, time5, time6;
    /**
     * Kept as "HH:mm" text; the local table, the server, the sub-screen and setTime each overwrite
     * these in turn.
     */
    String starttime = "00:00";
    String endtime = "00:00";
    private int index;
    private FilterPopupWindowTools tools;
    private SharedPreferences mSPNoticeSet;
    private String TAG = "RecordTimeSetActivity";
    /**
     * Set by the radio listener and by getPlan, and read only in setTime, where it picks enable
     * "0" over "1".
     */
    private boolean isClose;// 用户是否选择 关闭 按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eznotice_time_set);
        // With no "position" extra the index is 0, so the first device in the main list is used.
        position = getIntent().getIntExtra("position", 0);
        device = MainActivity.deviceList.get(position);
        AppLog.e("EEEE " + device.deviceId);
        init();

        // When the device has no id, the remote lookup is skipped and the screen keeps the values
        // init read from the local table.
        if (device == null || TextUtils.isEmpty(device.deviceId)) {
            return;
        }
        String token = MyApplication.getInstance().getYStoken();
        // The request is asynchronous, so its answer arrives after init and overrides the locally
        // restored choice; channel 1 is used for both reading and writing the plan.
        getPlan(token, device.deviceId, 1);
    }

    protected void init() {
        initActionBar();
        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        ensureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        rb_allday = (RadioButton) findViewById(R.id.rb_allday);
        rb_close = (RadioButton) findViewById(R.id.rb_close);
        rb_custom = (RadioButton) findViewById(R.id.rb_custom);

        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        tx_time = (TextView) findViewById(R.id.tx_time);
        rl_time.setOnClickListener(this);

        // Also fires when code calls setChecked on a button in the group, so init and getPlan rely
        // on it to keep isClose and the time row in step; only the custom choice shows the row.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_allday:
                        isClose = false;
                        rl_time.setVisibility(View.GONE);
                        break;
                    case R.id.rb_custom:
                        isClose = false;
                        rl_time.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_close:
                        isClose = true;
                        rl_time.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
        // 获取 当前设备 保存在本地数据库的时间段信息
        List<Device> listDevice = DeviceDao.getInstance().getDevicesByDeviceSerial(CoreManager.getSelf(getApplicationContext()).getUserId(),
                device.deviceId);
        // Without a local record, mode stays 0 and the times stay "00:00", so the close button
        // ends up checked.
        if (listDevice != null && listDevice.size() > 0) {// 那么 当前设备已经添加到本地数据库
            Device bean = listDevice.get(0);
            mode = bean.getNoticeTimeMode();
            starttime = bean.getNoticeStartTime();
            endtime = bean.getNoticeEndTime();
        }
        AppLog.e("mode=" + mode);
        if (mode == 1) {
            rb_allday.setChecked(true);
            rl_time.setVisibility(View.GONE);
        } else if (mode == 2) {
            rb_custom.setChecked(true);
            // Fills the hour and minute fields so confirming custom without opening the sub-screen
            // resends the stored window; for example "08:30" and "17:00" give hour1 "08", minute1
            // "30", hour2 "17", minute2 "00".
            loadCustomTimes(starttime, endtime);
            tx_time.setText(starttime + "-" + endtime);
            rl_time.setVisibility(View.VISIBLE);
        } else {
            rb_close.setChecked(true);
            rl_time.setVisibility(View.GONE);
        }
    }

    private void initActionBar() {
        getSupportActionBar().hide();//隐藏顶部的title
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_title_center.setText("报警时间段设置");
        tv_title_center.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Behaves like the base method; the override only logs the request code.
        super.startActivityForResult(intent, requestCode, options);
        Utils.log(4, TAG, "startActivityForResult------requestCode:" + requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.log(4, TAG,
                "onActivityResult------requestCode:" + requestCode + "---resultCode:" + resultCode + "---Intent:" + (data == null));
        switch (requestCode) {
            // Code 3 matches toSetTimeActivity; without extras the previous hours and minutes are
            // kept.
            case 3:// 自定义时间段设置界面 返回来的
                if (data != null) {
                    if (data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        hour1 = bundle.getString("hour1");
                        hour2 = bundle.getString("hour2");
                        minute1 = bundle.getString("minute1");
                        minute2 = bundle.getString("minute2");
                        // For example hour1 "07" and minute1 "05" give starttime "07:05", shown as
                        // "07:05-<end>" in the row.
                        starttime = hour1 + ":" + minute1;
                        endtime = hour2 + ":" + minute2;
                        tx_time.setText(starttime + "-" + endtime);
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The back arrow and the cancel button both close the screen without saving anything.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.ensureBtn:
                setTime();
                break;
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.rl_time:
                toSetTimeActivity();
                break;
        }
    }


    // 设置布防时间段
    private void setTime() {
        // With no button checked the id is -1, which falls through to default and leaves mode and
        // both times as they were.
        int id = radioGroup.getCheckedRadioButtonId();
        switch (id) {
            case R.id.rb_allday:
                mode = 1;
                starttime = "00:00";
                // All day is expressed as the window 00:00 to 23:59.
                endtime = "23:59";
                break;
            case R.id.rb_custom:
                mode = 2;
                // These come from the hour and minute fields, filled from the loaded custom
                // times or from the sub-screen.
                starttime = hour1 + ":" + minute1;
                endtime = hour2 + ":" + minute2;
                break;
            case R.id.rb_close:
                mode = 0;
                starttime = "00:00";
                // Close still sends a window, "00:00" to "00:01", together with enable "0".
                endtime = "00:01";
                break;
            default:
                break;
        }
        AppLog.e("starttime=" + starttime);
        AppLog.e("endtime=" + endtime);
        // 更新 数据库中该设备的推送时间段
        try {
            // Only a device that already has a local row is updated; a missing row is logged and
            // the remote plan is still sent.
            List<Device> listDevice = DeviceDao.getInstance().getDevicesByDeviceSerial(CoreManager.getSelf(getApplicationContext()).getUserId(),
                    device.deviceId);

            if (listDevice != null && listDevice.size() > 0) {// 那么 当前设备已经添加到本地数据库
                Device bean = listDevice.get(0);
                DeviceDao.getInstance().updateDeviceSubsriberTimeStatus(coreManager.getSelf().getUserId(), device.deviceId, mode,
                        starttime, endtime);
            } else {
                AppLog.e("数据库中未查到该设备的信息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The close choice sends enable "0"; the other choices send enable "1".
        if (isClose) {
            AppLog.e("EEEE " + starttime + "  " + endtime);
            String token = MyApplication.getInstance().getYStoken();
            setPlan(token, device.deviceId, 1, starttime, endtime, "0");
        } else {
            String token = MyApplication.getInstance().getYStoken();
            setPlan(token, device.deviceId, 1, starttime, endtime, "1");
        }

    }

    /**
     * Passes the current window so the sub-screen can start from it; its reply is read in
     * onActivityResult under code 3.
     */
    private void toSetTimeActivity() {
        Intent intent = new Intent(EZNoticeTimeSetActivity.this, NoticeTimeSetSubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("starttime", starttime);
        bundle.putString("endtime", endtime);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3);
    }

    /**
     * Both values must split on ":" into exactly two parts, or all four fields stay unchanged; "8"
     * or "08:00:00" is ignored, and a null value returns at once.
     */
    private void loadCustomTimes(String start, String end) {
        if (start == null || end == null) {
            return;
        }
        String[] s = start.split(":");
        String[] e = end.split(":");
        if (s.length == 2 && e.length == 2) {
            hour1 = s[0];
            minute1 = s[1];
            hour2 = e[0];
            minute2 = e[1];
        }
    }

    /**
     * Sends one plan for a single channel; the period list is always "0,1,2,3,4,5,6" whatever the
     * cycle field holds.
     */
    private void setPlan(String accessToken, String deviceSerial, int channelNo, String startTime, String stopTime, String enable) {
        //设置参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("deviceSerial", deviceSerial);
        // The API takes every parameter as text, so the channel number is turned into a string.
        params.put("channelNo", "" + channelNo + "");
        params.put("startTime", startTime);
        params.put("stopTime", stopTime);
        params.put("period", "0,1,2,3,4,5,6");
        params.put("enable", enable);

        HttpUtils.post()//
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/defence/plan/set"))//
                .params(params)//
                .build()//
                .execute(new BaseCallback<YStokenBean>(YStokenBean.class) {

                    @Override
                    public void onResponse(ObjectResult<YStokenBean> result) {

                        AppLog.e("EEEEEEEEQQQ " + result.getCode());

                        // Success needs the code string to equal "200"; then a toast is shown and
                        // the screen closes. Other codes are only logged and leave the screen open
                        // for another try.
                        if (!TextUtils.isEmpty(result.getCode()) && result.getCode().equals("200")) {
                            ToastUtils.showToast("设置成功！");

                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure is only logged; the user sees no message and the
                        // screen stays open.
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
                    }

                });
    }


    /**
     * Reads the current plan for the device; the callback writes the shared time fields and the
     * radio selection.
     */
    private void getPlan(String accessToken, String deviceSerial, int channelNo) {
        //设置参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("deviceSerial", deviceSerial);
        params.put("channelNo", "" + channelNo + "");

        HttpUtils.post()//
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/defence/plan/get"))//
                .params(params)//
                .build()//
                .execute(new BaseCallback<EZgetPlanBean>(EZgetPlanBean.class) {

                    @Override
                    public void onResponse(ObjectResult<EZgetPlanBean> result) {

                        AppLog.e("EEEEEEEEQQQ " + result.getCode());

                        if (!TextUtils.isEmpty(result.getCode()) && result.getCode().equals("200")) {
                            if (result.getData() != null) {
                                starttime = result.getData().getStartTime();
                                // Every "n" character is removed from the stop time before it is
                                // stored or compared.
                                endtime = result.getData().getStopTime().replace("n", "");
                                int enable = result.getData().getEnable();

                                // A disabled plan selects close; an enabled plan clears isClose
                                // here, whatever button is checked.
                                if (enable == 0) {
                                    isClose = true;
                                    rb_close.setChecked(true);
                                } else {
                                    isClose = false;
                                }

                                // When the plan is enabled, distinct non-empty times select
                                // custom and the listener then sets isClose to false.
                                if (enable != 0 && !TextUtils.isEmpty(starttime) && !TextUtils.isEmpty(endtime) && !starttime.equals(endtime)) {
                                    rb_custom.setChecked(true);
                                    loadCustomTimes(starttime, endtime);
                                }

                                AppLog.e("EEEE " + starttime + "-" + endtime);

                                // For an enabled plan with both times present, the row shows the
                                // server window and is made visible; for a disabled plan the row
                                // text is left unchanged.
                                if (!TextUtils.isEmpty(starttime) && !TextUtils.isEmpty(endtime)) {
                                    if (enable == 0) {

                                    } else {
                                        AppLog.e("EEEE " + starttime + "-" + endtime);
                                        tx_time.setText(starttime + "-" + endtime);
                                        rl_time.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure only a log line is written, so the selection restored from
                        // the local table stays.
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
                    }

                });
    }
}
