/*
 * Switches a camera between two recording modes, all-day and alarm-triggered, shown as two
 * switches that are kept opposite to each other. initView binds the switches first, then initData
 * picks the device from MainActivity.deviceList by the "position" extra and reads the current mode
 * from a remote device API. A read with enable 1 shows all-day on and alarm off, and 0 shows the
 * reverse. Each toggle sets the other switch to the opposite state and posts enable "1" for
 * all-day or "0" for alarm recording, using the app-wide token and the device's deviceId.
 */
package com.ys7;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.view.SwitchButton;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.ys7.bean.GetYSRecordStatusBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class EZDeviceRecordStatusActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set as a pair throughout: when alarm is on, all-day is off, and the other way round.
     */
    private SwitchButton alarm_sb,all_day_sb;
    private int position;
    private DeviceInfo ipcInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezdevice_record_status);
        // Here initView runs first, so both switches exist before the read is sent and its
        // callback sets them.
        initView();
        initData();
    }

    private void initData() {
        // A missing extra gives 0, so the first device in the list is used.
        position = getIntent().getIntExtra("position", 0);
        ipcInfo =  MainActivity.deviceList.get(position);
        getRecordStatus(MyApplication.getInstance().getYStoken(),ipcInfo.deviceId);
    }


    private void initView() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView center_record_status = (TextView) findViewById(R.id.tv_title_center);
        center_record_status.setText("录像设置");
        center_record_status.setVisibility(View.VISIBLE);
        alarm_sb = (SwitchButton) findViewById(R.id.alarm_sb);
        all_day_sb = (SwitchButton) findViewById(R.id.all_day_sb);

        // Turning alarm on turns all-day off and sends "0"; turning it off falls back to all-day
        // and sends "1".
        alarm_sb.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton view, boolean state) {
                AppLog.e("EEEEE ");
                if (state==true){
                    all_day_sb.setState(false);
                    setRecordStatus(MyApplication.getInstance().getYStoken(),ipcInfo.deviceId,"0");
                }else {
                    all_day_sb.setState(true);
                    setRecordStatus(MyApplication.getInstance().getYStoken(),ipcInfo.deviceId,"1");
                }

            }
        });
        // Mirror of the alarm listener: all-day on sends "1", and all-day off turns alarm on and
        // sends "0".
        all_day_sb.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton view, boolean state) {
                AppLog.e("EEEEE ");
                if (state==true){
                    alarm_sb.setState(false);
                    setRecordStatus(MyApplication.getInstance().getYStoken(),ipcInfo.deviceId,"1");
                }else {
                    alarm_sb.setState(true);
                    setRecordStatus(MyApplication.getInstance().getYStoken(),ipcInfo.deviceId,"0");
                }

            }
        });
    }

    /**
     * Reads the all-day recording state; only enable 1 or 0 changes the switches, and null data or
     * any other value leaves both as they are.
     */
    private void getRecordStatus(String token, String deviceId){
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", token);
        map.put("deviceSerial", deviceId);
        HttpUtils.post()
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/fullday/record/switch/status"))
                .params(map)
                .build()
                .execute(new BaseCallback<GetYSRecordStatusBean>(GetYSRecordStatusBean.class) {
                    @Override
                    public void onResponse(ObjectResult<GetYSRecordStatusBean> response) {
                        if (!TextUtils.isEmpty(response.getCode())){
                            if (response.getCode().equals("200")){
                                if (response.getData()!=null&&response.getData().getEnable()==1){
                                    all_day_sb.setState(true);
                                    alarm_sb.setState(false);
                                }else if (response.getData()!=null&&response.getData().getEnable()==0){
                                    all_day_sb.setState(false);
                                    alarm_sb.setState(true);
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEEEEEQQQ11"+e.getMessage());
                    }
                });
    }

    /**
     * Channel is fixed at "1". A "200" code only shows a toast; other codes and errors are only
     * logged, and the switches keep the states the user set.
     */
    private void setRecordStatus(String token, String deviceId,String enable){
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", token);
        map.put("deviceSerial", deviceId);
        map.put("channelNo", "1");
        map.put("enable", enable);

        HttpUtils.post()
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/fullday/record/switch/set"))
                .params(map)
                .build()
                .execute(new BaseCallback<GetYSRecordStatusBean>(GetYSRecordStatusBean.class) {
                    @Override
                    public void onResponse(ObjectResult<GetYSRecordStatusBean> response) {
                        AppLog.e("EEEEEEEEQQQ "+response.getCode());
                        if (!TextUtils.isEmpty(response.getCode())){
                            if (response.getCode().equals("200")){
                                ToastUtils.showToast("设置成功！");

                            }
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEEEEEQQQ11"+e.getMessage());
                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the title back arrow is registered with this listener, so any other id falls through to
     * default.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_title_left://返回键
                finish();
                break;

            default:
                break;
        }
    }
}
