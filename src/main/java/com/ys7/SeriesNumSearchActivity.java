package com.ys7;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.BaseActivity;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;
import com.ys7.bean.YsyDeviceInfoBean;

/**
 * 序列号查询: once DeviceInfoListctivity has bound a scanned EZ camera it opens this screen, which
 * asks the EZ SDK about the camera: online and ready, already added, or not on the network yet,
 * when the Wi-Fi setup is offered. The caller hands a Bundle with type, SerialNo, very_code and
 * device_type, and loads the camera's record when this screen returns.
 */
public class SeriesNumSearchActivity extends BaseActivity {
    private String serialNo;
    private String veryCode;
    private String deviceType;
    private TextView tv_search_result;
    private Button btn_config_wifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_num_search);
        getSupportActionBar().hide();
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        serialNo = extras.getString("SerialNo");
        veryCode = extras.getString("very_code");
        deviceType = extras.getString("device_type");
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.ez_series_search);
        findViewById(R.id.iv_title_left).setOnClickListener(v -> done());
        ((TextView) findViewById(R.id.tv_serial)).setText(serialNo);
        tv_search_result = findViewById(R.id.tv_search_result);
        btn_config_wifi = findViewById(R.id.btn_config_wifi);
        btn_config_wifi.setOnClickListener(v -> YSYConfigCamStepOneActivity.launch(this,
                new YsyDeviceInfoBean(serialNo, veryCode, deviceType, "ys")));
        findViewById(R.id.btn_done).setOnClickListener(v -> done());
        new Thread(() -> {
            EZProbeDeviceInfoResult result = EZOpenSDK.getInstance().probeDeviceInfo(serialNo, deviceType);
            runOnUiThread(() -> show(result));
        }).start();
    }

    private void show(EZProbeDeviceInfoResult result) {
        int code = result.getBaseException() == null ? 0 : result.getBaseException().getErrorCode();
        switch (code) {
            case 0:
            case 120020:
                tv_search_result.setText(R.string.ez_search_online);
                break;
            case 120022:
                tv_search_result.setText(R.string.ez_search_added);
                break;
            case 120002:
            case 120023:
            case 120024:
            case 120029:
                tv_search_result.setText(R.string.ez_search_offline);
                btn_config_wifi.setVisibility(View.VISIBLE);
                break;
            default:
                tv_search_result.setText(getString(R.string.ez_search_failed, code));
                break;
        }
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }
}
