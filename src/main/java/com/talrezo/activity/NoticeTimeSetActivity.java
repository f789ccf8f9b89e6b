/*
 * Lets the user choose when alarm notifications for one device are active: off, all day, or a
 * custom range. On start it reads the device's saved mode and range from the local database and
 * checks the matching radio button. Picking off or all day saves at once. Custom opens
 * NoticeTimeSetSubActivity with request code 3 and takes back hour and minute strings. Saving
 * sends the range to the server as "start-end" through setWarningTimeRange and finishes the
 * screen, and the local row is updated with mode and times only when the reply has result code 1.
 * The fields mode, starttime and endtime are read both when saving and again when that reply
 * arrives.
 */
package com.talrezo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.FilterPopupWindowTools;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NoticeTimeSetActivity extends BaseActivity implements View.OnClickListener {
    Button cancelBtn, ensureBtn;//取消、确定按钮
    String time0;
    String time1;
    String time2;
    String time3;
    String time4;
    String time5;
    String time6;
    String activity = "DeviceSettingActivity";
    String fromactivity1 = "DeviceSettingActivity";
    String fromactivity2 = "DeviceDetectionActivity";


    RadioGroup radioGroup;
    RadioButton rb_allday, rb_close, rb_custom;
    private RelativeLayout rl_time;
    private TextView tx_time;
    int mode = 0;//0为关闭,1为全天,2为自定义
    /**
     * Hour and minute strings taken from the custom range screen's result; joined as hour:minute
     * they form the starttime and endtime shown and sent.
     */
    String hour1 = "00";
    String hour2 = "00";
    String minute1 = "00";
    String minute2 = "00";
    String cycle = "0000000";
    private String TAG = "RecordTimeSetActivity";
    /**
     * Current range ends in "HH:MM" form; they are replaced by the saved row in init, by the
     * custom screen's result, or by fixed values in setTime, and are read again when the server
     * reply arrives.
     */
    String starttime = "00:00";
    String endtime = "00:00";
    private FilterPopupWindowTools tools;
    private SharedPreferences mSPNoticeSet;
    String[] list;
    String[] items;
    private DeviceInfo device;
    private int index;
    /**
     * Index into MainActivity.deviceList; it is also passed to the custom range screen so that
     * screen resolves the same device.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_time_set_activity_layout);

        // A missing extra falls back to 0, the first device in the list.
        position = getIntent().getIntExtra("position", 0);
        device = MainActivity.deviceList.get(position);
        device.setHandlerActivity(MainActivity.getInstance().statushandler);
        index = device.getIndex();

        init();
    }

    protected void init() {
        initActionBar();
        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);

        ensureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
        rb_allday = (RadioButton) this.findViewById(R.id.rb_allday);
        rb_close = (RadioButton) this.findViewById(R.id.rb_close);
        rb_custom = (RadioButton) this.findViewById(R.id.rb_custom);
        rl_time = (RelativeLayout) this.findViewById(R.id.rl_time);
        tx_time = (TextView) this.findViewById(R.id.tx_time);

        rl_time.setOnClickListener(this);

        // The local row is looked up by the logged-in user id and the device id; only the first
        // match is used, and when none exists the defaults (mode 0, 00:00-00:00) stay.
        List<Device> devices = DeviceDao.getInstance().getDevicesByDeviceSerial(CoreManager.getSelf(getApplicationContext()).getUserId(), device.deviceId);
        if (devices != null && devices.size() > 0) {
            Device device = devices.get(0);
            mode = device.getNoticeTimeMode();
            starttime = device.getNoticeStartTime();
            endtime = device.getNoticeEndTime();
        }

        AppLog.e("EEEE " + mode + "  " + starttime + "-" + endtime);

        // The radio buttons are checked before the change listener is registered below, so
        // restoring the saved mode doesn't trigger setTime and close the screen; any mode other
        // than 1 or 2 shows as off.
        if (mode == 1) {
            rb_allday.setChecked(true);
            rl_time.setVisibility(View.GONE);
        } else if (mode == 2) {
            rb_custom.setChecked(true);
            tx_time.setText(starttime + "-" + endtime);
            rl_time.setVisibility(View.VISIBLE);
        } else {
            rb_close.setChecked(true);
            rl_time.setVisibility(View.GONE);
        }


        // Choosing off or all day saves straight away through setTime, which also finishes the
        // screen; choosing custom only reveals the time row and waits for the ensure button.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_allday:// 全天
                        setTime();
                        rl_time.setVisibility(View.GONE);
                        break;
                    case R.id.rb_close:// 关闭
                        rl_time.setVisibility(View.GONE);
                        setTime();
                        break;
                    case R.id.rb_custom:// 自定义
                        rl_time.setVisibility(View.VISIBLE);
                        break;

                }
            }
        });

    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.tv_title_center);
        mTitle.setText("报警时间段设置");
        mTitle.setVisibility(View.VISIBLE);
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
        super.startActivityForResult(intent, requestCode, options);
        Utils.log(Log.INFO, TAG, "startActivityForResult------requestCode:" + requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.log(Log.INFO, TAG, "onActivityResult------requestCode:" + requestCode + "---resultCode:" + resultCode + "---Intent:" + (data == null));
        // Request code 3 matches toSetTimeActivity and the result code isn't checked; leaving the
        // custom screen with back yields no data, so the previous range stays. For example hour1
        // "08", minute1 "30", hour2 "18", minute2 "00" gives 08:30-18:00.
        if (requestCode == 3 && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            hour1 = bundle.getString("hour1");
            hour2 = bundle.getString("hour2");
            minute1 = bundle.getString("minute1");
            minute2 = bundle.getString("minute2");
            starttime = hour1 + ":" + minute1;
            endtime = hour2 + ":" + minute2;
            tx_time.setText(starttime + "-" + endtime);
        }
    }

    @Override
    public void onClick(View v) {
        // Ensure saves with the currently checked mode; cancel and the title's back icon close
        // without saving.
        switch (v.getId()) {
            case R.id.rl_time:
                toSetTimeActivity();
                break;
            case R.id.ensureBtn:
                setTime();
                break;
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }

    }

    //按所选模式保存报警时间段到服务器和本地数据库
    private void setTime() {
        // The checked button decides both mode and range: all day becomes 00:00-23:59, off becomes
        // 00:00-00:00, and custom keeps whatever starttime and endtime hold now.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rb_allday:// 1 全天
                mode = 1;
                starttime = "00:00";
                endtime = "23:59";
                break;
            case R.id.rb_close:// 0 关闭
                mode = 0;
                starttime = "00:00";
                endtime = "00:00";
                break;
            case R.id.rb_custom:// 2 自定义
                mode = 2;
                break;

        }

        AppLog.e("starttime=" + starttime);
        AppLog.e("endtime=" + endtime);


        try {


            // The server request is sent only when the device has a local row, since the reply
            // handler updates that row; otherwise a failure toast is shown and the screen stays
            // open.
            List<Device> devices = DeviceDao.getInstance().getDevicesByDeviceSerial(CoreManager.getSelf(getApplicationContext()).getUserId(), device.deviceId);
            if (devices != null && devices.size() > 0) {
                Device device = devices.get(0);

                // The request is asynchronous. The screen is finished without waiting for the
                // server reply; the local row is updated once the server accepts the range.
                setWarningTimeRange(this.device.deviceId, starttime + "-" + endtime);
                finish();
            } else {
                AppLog.e("数据库中未查到该设备的信息");
                ToastUtil.showToast(this, "设置失败,请稍后重试");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "设置失败,请稍后重试");
        }
    }

    private void setWarningTimeRange(String deviceId, String range) {
        Map<String, String> map = new HashMap<>();
        // Sent as a GET with the session token, the device id and the range string, such as
        // "00:00-23:59".
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("deviceId", deviceId);
        map.put("range", range);

        HttpUtils.get().url(coreManager.getConfig().SETWARNINGTIMERANGE)
                .params(map)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == 1) {
                            // mode, starttime and endtime are read when the reply arrives, not
                            // when the request was built; result code 1 is the only value treated
                            // as success, and any other shows the server's message.
                            DeviceDao.getInstance().updateDeviceSubsriberTimeStatus(coreManager.getSelf().getUserId(), deviceId, mode, starttime, endtime);
                            ToastUtil.showToast(NoticeTimeSetActivity.this, "设置成功");
                            AppLog.e("EEEEE ");
                        } else {
                            ToastUtils.showToast(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network error only closes the screen. The local row is left as it is.
                        finish();
                    }
                });
    }

    /**
     * The current range goes along so the custom screen opens on it; that screen splits it by
     * character position, so it must be in "HH:MM" form. Request code 3 is what onActivityResult
     * checks.
     */
    private void toSetTimeActivity() {
        Intent intent = new Intent(this, NoticeTimeSetSubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("starttime", starttime);
        bundle.putString("endtime", endtime);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3);
    }

}
