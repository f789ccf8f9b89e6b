/*
 * Shows one device's current and latest firmware versions and lets the user start an upgrade. The
 * device is the MainActivity.deviceList entry at the position extra, and both requests send its
 * serial with the token from MyApplication.getYStoken, with each endpoint URL passed through
 * getYsApiUrl. onCreate calls initView before getVersion because the response callback writes to
 * version_tv and format_version_btn. The upgrade button starts hidden and is shown only when the
 * query returns two different, non-empty versions. Pressing it sends the upgrade request, and a
 * 200 reply shows a toast and closes the screen.
 */
package com.ys7;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.talrezo.bean.DeviceInfo;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.ys7.bean.GetYSVersionBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 设备升级页面
 */
public class EZDeviceVersionUpgradeActivity extends BaseActivity implements View.OnClickListener {
    private DeviceInfo device;
    private int position;
    private Button format_version_btn;
    private TextView version_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezdevice_version_upgrade);
        // A missing extra gives index 0; an out-of-range position throws before any view is set
        // up.
        position = getIntent().getIntExtra("position", 0);
        device = MainActivity.deviceList.get(position);
        initView();
        getVersion(MyApplication.getInstance().getYStoken(), device.getDeviceId());
    }

    private void initView() {
        format_version_btn = findViewById(R.id.format_version_btn);
        // The button stays hidden until getVersion finds differing versions, so no upgrade can be
        // sent before that check.
        format_version_btn.setVisibility(View.GONE);
        format_version_btn.setOnClickListener(this);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText("设备升级");
        tvTitle.setVisibility(View.VISIBLE);
        version_tv = findViewById(R.id.version_tv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.format_version_btn:
                setVersion(MyApplication.getInstance().getYStoken(), device.getDeviceId());
                break;
        }
    }


    //版本升级 信息获取
    private void getVersion(String accessToken, String deviceSerial) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("deviceSerial", deviceSerial);

        HttpUtils.post().url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/version/info"))
                .params(map)
                .build()
                .execute(new BaseCallback<GetYSVersionBean>(GetYSVersionBean.class) {
                    @Override
                    public void onResponse(ObjectResult<GetYSVersionBean> response) {

                        // The code is compared as a string; an empty code, any value other than
                        // "200", or null data leaves the screen unchanged.
                        if (!TextUtils.isEmpty(response.getCode())) {

                            if (response.getCode().equals("200")) {
                                if (response.getData() != null) {
                                    // The text is set before the emptiness check below, so a
                                    // missing version appears in it as the word null.
                                    version_tv.setText("设备目前版本为：" + response.getData().getCurrentVersion() + " 设备最新版本为：" + response.getData().getLatestVersion());
                                    if (!TextUtils.isEmpty(response.getData().getLatestVersion()) && !TextUtils.isEmpty(response.getData().getCurrentVersion())) {
                                        // This is an exact string comparison: current 1.0 with
                                        // latest 1.1 shows the button, and identical strings hide
                                        // it; if either version is empty, the button keeps its
                                        // previous visibility.
                                        if (response.getData().getCurrentVersion().equals(response.getData().getLatestVersion())) {
                                            format_version_btn.setVisibility(View.GONE);
                                        } else {
                                            format_version_btn.setVisibility(View.VISIBLE);
                                        }
                                    }

                                }

                            }

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Network failures are only logged, and the version text stays at its
                        // layout default.
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
                    }
                });
    }

    //版本升级
    private void setVersion(String accessToken, String deviceSerial) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("deviceSerial", deviceSerial);

        // The response is parsed as GetYSVersionBean, but only its code is read.
        HttpUtils.post().url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/upgrade"))
                .params(map)
                .build()
                .execute(new BaseCallback<GetYSVersionBean>(GetYSVersionBean.class) {
                    @Override
                    public void onResponse(ObjectResult<GetYSVersionBean> response) {

                        if (!TextUtils.isEmpty(response.getCode())) {

                            // Any other code, or an empty one, gives no feedback and the screen
                            // stays open.
                            if (response.getCode().equals("200")) {
                                ToastUtils.showToast("设备升级指令发送成功，请等待设备升级！");
                                finish();
                            }

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
                    }
                });
    }
}
