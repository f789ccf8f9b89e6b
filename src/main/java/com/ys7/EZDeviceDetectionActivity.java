/*
 * Shows and edits one camera's motion detection: a switch turns detection on or off and a seek bar
 * sets its sensitivity, and both are read from and written to a remote device API. On creation it
 * picks the device from MainActivity.deviceList by the "position" extra, starts the status and
 * config reads, then binds views and listeners. The switch sends its new state as soon as it
 * changes, through setStatus. The sensitivity is sent only when the confirm button calls
 * setConfig, which closes the screen on success. Every request carries the app-wide token and the
 * device's deviceId, and a response counts as success only when its code string equals "200".
 */
package com.ys7;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Utils;
import com.talrezo.view.SwitchButton;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.ys7.bean.GetYSConfigBean;
import com.ys7.bean.GetYSStatusBean;
import com.ys7.bean.YStokenBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class EZDeviceDetectionActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout all_setting;
    private RelativeLayout mRlDeviceDetectionTime;
    private boolean encryptCardable;
    private Device device;
    /**
     * Device chosen in initData; its deviceId keys every request, so it must be set before any
     * listener or callback uses it.
     */
    private DeviceInfo ipcInfo;

    private int index;
    private SwitchButton mSbmotionfollow;
    private SeekBar motion_detection_seek;
    private ImageView motion_detection_seek_left_text;
    private ImageView motion_detection_seek_right_text;
    /**
     * Index into MainActivity.deviceList taken from the launching intent, and passed on unchanged
     * to the record-time screen.
     */
    private int position;
    private Button cancelBtn,ensureBtn;
    boolean swich = true,is;

    public EZDeviceDetectionActivity() {
        super();
        // Calls noLoginRequired from BaseActivity during construction, before onCreate runs.
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezdevice_detection);
        // initData runs before initView, so both requests start before any view exists; their
        // callbacks write to mSbmotionfollow and motion_detection_seek and rely on initView having
        // assigned them by the time a response is handled.
        initData();
        initView();
        // initEvent has to follow initView because it uses mRlDeviceDetectionTime, which stays
        // null until initView assigns it.
        initEvent();
    }


    private void initEvent() {
        mRlDeviceDetectionTime.setOnClickListener(this);
    }
    private void initView() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView center_title = (TextView) findViewById(R.id.tv_title_center);
        center_title.setText("移动侦测设置");
        center_title.setVisibility(View.VISIBLE);
        mRlDeviceDetectionTime = (RelativeLayout) findViewById(R.id.rl_device_detection_time);
        all_setting = (LinearLayout) findViewById(R.id.all_setting);
        motion_detection_seek = (SeekBar) findViewById(R.id.motion_detection_seek);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        motion_detection_seek_left_text = (ImageView) findViewById(R.id.motion_detection_seek_left_text);
        motion_detection_seek_right_text = (ImageView) findViewById(R.id.motion_detection_seek_right_text);


        mSbmotionfollow = (SwitchButton) findViewById(R.id.mSbmotionfollow);
        // Each toggle posts the new state at once on fixed channel 1, mapping true to enable "1"
        // and false to enable "0".
        mSbmotionfollow.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton view, boolean state) {
                AppLog.e("EEEEE ");
                if (state==true){
                    setStatus(MyApplication.getInstance().getYStoken(),ipcInfo.deviceId,1,"1");
                }else if (state==false){
                    setStatus(MyApplication.getInstance().getYStoken(),ipcInfo.deviceId,1,"0");
                }
            }
        });
        cancelBtn.setOnClickListener(this);
        ensureBtn.setOnClickListener(this);
        motion_detection_seek_left_text.setOnClickListener(this);
        motion_detection_seek_right_text.setOnClickListener(this);



    }

    private void initData() {
        // A missing extra gives 0, so the first device is used; the index must lie within
        // MainActivity.deviceList.
        position = getIntent().getIntExtra("position", 0);
        ipcInfo =  MainActivity.deviceList.get(position);
        getStatus(MyApplication.getInstance().getYStoken(),ipcInfo.deviceId);
        getConfig(MyApplication.getInstance().getYStoken(),ipcInfo.deviceId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开启心跳的线程
        Utils.startHeartThread();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_title_left://返回键
                finish();
                break;
            case R.id.rl_device_detection_time:
                // Passes the same position so the next screen resolves the same device; the
                // "activity" extra tells it which screen launched it.
                Intent intent = new Intent(EZDeviceDetectionActivity.this, EZRecordTimeSet3Activity.class);
                intent.putExtra("position",position);
                intent.putExtra("activity","DeviceDetectionActivity");
                startActivity(intent);
                break;
            case R.id.motion_detection_seek_left_text:
                // SeekBar.setProgress clamps to the bar's range, so at progress 0 a left tap asks
                // for -1 and the bar stays at 0; the right arrow likewise stops at the maximum.
                motion_detection_seek.setProgress(motion_detection_seek.getProgress()-1);
                break;
            case R.id.motion_detection_seek_right_text:
                motion_detection_seek.setProgress(motion_detection_seek.getProgress()+1);
                break;
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.ensureBtn:
                //设置检测灵敏度
                setConfig(MyApplication.getInstance().getYStoken(),ipcInfo.deviceId);
                break;

            default:
                break;
        }
    }

    /**
     * Writes the detection on/off state; channelId is turned into a decimal string, so 1 becomes
     * "1".
     */
    private void setStatus(String token, String deviceId,int channelId,String enable){
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", token);
        map.put("deviceSerial", deviceId);
        map.put("channelNo", channelId+"");
        map.put("enable", enable);

        // On a "200" code a toast confirms the change; other codes and transport errors are only
        // logged, and the switch keeps the position the user gave it.
        HttpUtils.post()
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/mobile/status/set"))
                .params(map)
                .build()
                .execute(new BaseCallback<YStokenBean>(YStokenBean.class) {
                    @Override
                    public void onResponse(ObjectResult<YStokenBean> response) {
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

    /**
     * Reads the current on/off state; only enable values 1 and 0 move the switch, and null data or
     * any other value leaves it as it is.
     */
    private void getStatus(String token, String deviceId){
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", token);
        map.put("deviceSerial", deviceId);

        HttpUtils.post()
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/mobile/status/get"))
                .params(map)
                .build()
                .execute(new BaseCallback<GetYSStatusBean>(GetYSStatusBean.class) {
                    @Override
                    public void onResponse(ObjectResult<GetYSStatusBean> response) {
                        if (!TextUtils.isEmpty(response.getCode())){
                            if (response.getCode().equals("200")){
                                if (response.getData()!=null&&response.getData().getEnable()==1){
                                    mSbmotionfollow.setState(true);

                                }else if (response.getData()!=null&&response.getData().getEnable()==0){
                                    mSbmotionfollow.setState(false);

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
     * Reads the detection algorithm config and uses only the first list entry's value as seek bar
     * progress; a null or empty list leaves the bar at its layout default.
     */
    private void getConfig(String token, String deviceId){
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", token);
        map.put("deviceSerial", deviceId);

        HttpUtils.post()
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/algorithm/config/get"))
                .params(map)
                .build()
                .execute(new ListCallback<GetYSConfigBean>(GetYSConfigBean.class) {
                    @Override
                    public void onResponse(ArrayResult<GetYSConfigBean> response) {
                        if (!TextUtils.isEmpty(response.getCode())){

                            if (response.getCode().equals("200")){
                                if (response.getData()!=null&&response.getData().size()>0){
                                    AppLog.e("EEE "+response.getData().get(0).getValue());
                                    // The value string is parsed as an int, so "3" sets progress
                                    // 3, and setProgress clamps it to the bar's range.
                                    motion_detection_seek.setProgress(Integer.parseInt(response.getData().get(0).getValue()));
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
     * The value is built from progress, so progress 4 is sent as "4", always on channel "1".
     */
    private void setConfig(String token, String deviceId){
        int pro = motion_detection_seek.getProgress();
        String value = pro+"";
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", token);
        map.put("deviceSerial", deviceId);
        map.put("channelNo","1");
        map.put("value", value);

        HttpUtils.post()
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/algorithm/config/set"))
                .params(map)
                .build()
                .execute(new BaseCallback<GetYSConfigBean>(GetYSConfigBean.class) {
                    @Override
                    public void onResponse(ObjectResult<GetYSConfigBean> response) {
                        AppLog.e("EEEEEEEEQQQ "+response.getCode());
                        // Success shows a toast and closes the screen; any other code shows the
                        // server's message, and a failed call shows the exception message, so the
                        // screen stays open for another try.
                        if (!TextUtils.isEmpty(response.getCode()) && response.getCode().equals("200")){
                            ToastUtils.showToast("设置成功！");
                            EZDeviceDetectionActivity.this.finish();
                        }else {
                            ToastUtils.showToast(response.getMsg());
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showToast(e.getMessage());
                        AppLog.e("EEEEEEEEQQQ11"+e.getMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
