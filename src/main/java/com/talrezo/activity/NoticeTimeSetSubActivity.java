/*
 * Lets the user pick a custom alarm range for one device with a PeriodTimePicker dialog, save it
 * to the server, and hand it back to NoticeTimeSetActivity. onCreate splits the incoming "HH:MM"
 * start and end into hour and minute strings and resolves the device from MainActivity.deviceList
 * by position. The picker's listener overwrites those four strings. enSure rebuilds the range from
 * them, sends it through setWarningTimeRange, returns the four strings as the result with code 1
 * and finishes without waiting for the reply; when the server accepts, the local row is updated
 * with mode 2.
 */
package com.talrezo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Utils;
import com.talrezo.view.PeriodTimePicker;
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

/**
 * 自定义报警时间段设置
 */
public class NoticeTimeSetSubActivity extends BaseActivity implements View.OnClickListener {

    PeriodTimePicker pk;

    String items[];
    String TAG = "RTimeSetActivity" ;
    /**
     * Hour and minute parts of the range; setTime and enSure build everything they send or return
     * from these four.
     */
    String hour1 = "00";
    String hour2 = "00";
    String minute1 = "00";
    String minute2 = "00";
    /**
     * Display copies; setTime rebuilds both from the hour and minute fields before sending.
     */
    String starttime = "00:00";
    String endtime = "00:00";
    TextView tv_starttime;
    TextView tv_endtime;
    LinearLayout ll_time;
    private AlertDialog alertDialog3;
    /**
     * Set from the caller's extras; it stays null when no extras arrive, which enSure checks
     * before saving.
     */
    private DeviceInfo device;
    private int index;
    private int position;
    LinearLayout ll_cycle;
    TextView tv_cycle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_set_sub);
        initActionBar();
        ll_time = (LinearLayout)findViewById(R.id.ll_time);
        tv_starttime = (TextView)findViewById(R.id.tv_starttime);
        tv_endtime = (TextView)findViewById(R.id.tv_endtime);
        ll_time.setOnClickListener(this);
        items = getResources().getStringArray(R.array.day_text);

        //时间选择器
        pk = new PeriodTimePicker(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the picker's chosen values are copied into
                // this screen's fields.
                pk.getmDateDialog().dismiss();
                // An hour ending in 24 has its minutes forced to 00, so a pick of 24:30 becomes
                // 24:00 and no time past 24:00 is kept.
                if( pk.hour1.endsWith("24")){
                    if(!pk.minute1.equals("00")){
                        pk.minute1="00";
                    }
                }
                if( pk.hour2.endsWith("24")){
                    if(!pk.minute2.equals("00")){
                        pk.minute2="00";
                    }
                }
                hour1 = pk.hour1;
                hour2 = pk.hour2;
                minute1 = pk.minute1;
                minute2 = pk.minute2;
                starttime = hour1 + ":" + minute1;
                endtime = hour2 + ":" + minute2;

                tv_starttime.setText(starttime);
                tv_endtime.setText(endtime);

                AppLog.e("EEEE " + starttime + "  " + endtime);
                Utils.log(1, TAG, "period:" + pk.getPeriod());
            }
        }, false);

        // Each incoming string needs the hour in positions 0-1 and the minutes in 3-4, for example
        // "08:30" gives hour "08" and minute "30"; a string shorter than five characters makes
        // substring throw.
        if(getIntent()!=null && getIntent().getExtras() != null){
            Bundle bundle = getIntent().getExtras();
            starttime = bundle.getString("starttime");
            endtime = bundle.getString("endtime");
            hour1 = starttime.substring(0, 2);
            minute1 = starttime.substring(3, 5);
            hour2 = endtime.substring(0, 2);
            minute2 = endtime.substring(3, 5);
            // The same position the caller used, so both screens address the same device; the
            // default is 0.
            position = bundle.getInt("position", 0);
            device = MainActivity.deviceList.get(position);
            index = device.getIndex();

            tv_starttime.setText(starttime);
            tv_endtime.setText(endtime);
        }
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.tv_title_center);
        mTitle.setText("自定义时间段");
        mTitle.setVisibility(View.VISIBLE);
    }

    public void enSure(View view) {

        // device is null only when onCreate got no extras; nothing is saved or returned then.
        if (device == null) {
            ToastUtils.showToast("网络故障，请稍后在试！");
            return;
        }

        // The request is asynchronous, so the screen returns its result and finishes before the
        // server replies.
        setTime();

        Intent intent = new Intent(this, NoticeTimeSetActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hour1", hour1);
        bundle.putString("hour2", hour2);
        bundle.putString("minute1", minute1);
        bundle.putString("minute2", minute2);
        intent.putExtras(bundle);
        // Result code 1 with the four strings; the caller checks only request code 3 and non-null
        // data, then joins them back into HH:MM.
        setResult(1, intent);
        finish();
    }

    //保存自定义报警时间段到服务器和本地数据库
    private void setTime() {

        // Rebuilt from the parts so the range reflects the latest picker choice or, if the picker
        // was never used, the range that came in.
        starttime = hour1 + ":" + minute1;
        endtime = hour2 + ":" + minute2;
        AppLog.e("starttime=" + starttime);
        AppLog.e("endtime=" + endtime);

        try {

            // As in the caller, a local row must exist before the request is sent, because the
            // reply updates that row.
            List<Device> devices = DeviceDao.getInstance().getDevicesByDeviceSerial(CoreManager.getSelf(getApplicationContext()).getUserId(), device.deviceId);
            if (devices != null && devices.size() > 0) {
                Device device = devices.get(0);

                setWarningTimeRange(this.device.deviceId, starttime + "-" + endtime);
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
                            // Mode 2 is written directly because this screen sets only custom
                            // ranges; starttime and endtime are read when the reply arrives.
                            DeviceDao.getInstance().updateDeviceSubsriberTimeStatus(coreManager.getSelf().getUserId(), deviceId, 2, starttime, endtime);
                            ToastUtil.showToast(NoticeTimeSetSubActivity.this, "设置成功");
                            AppLog.e("EEEEE ");
                        } else {
                            ToastUtils.showToast(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network error closes the screen and leaves the local row as it is.
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_time:
                pk.show();
                break;
            // Leaving from the title's back icon calls no setResult, so the caller receives no
            // data and keeps its range.
            case R.id.iv_title_left:

                finish();
                break;
        }
    }
}
