/*
 * Lets the user add a camera from scanned text. The scan fills in the serial, validate code and
 * device type, and the serial is shown in an editable box. Either button sends a bind request to
 * the app server using the box text. A successful bind shows a wait overlay and probes the device
 * through EZOpenSDK on a worker thread. A probe with no error closes the screen, some error codes
 * open network setup, and the overlay is always dismissed when the probe ends.
 */
package com.ys7;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.bean.BindDeviceBean;
import com.talrezo.bean.DeviceInfo;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.ys7.bean.YsyDeviceInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class YSYAddDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Raw scan text from the "result" intent extra; when null or empty, no scan fields are filled
     * and ysyDeviceInfoBean stays null.
     */
    String result;
    /**
     * Serial read from the input box at click time; toYSYConfigCamStepOneActivity uses this rather
     * than the scanned serial, so a user edit carries into setup.
     */
    String deviceId;
    String deviceName;
    String TAG = "AddDeviceActivity";
    private EditText deviceIdEdt;
    private EditText deviceNameEdt;
    private Button jumpoutBtn;
    private Button ensureBtn;
    private ProgressBar progressBar;
    private ImageView img_alpha;
    DeviceInfo ondoIpc;
    ArrayList<String> ipclist = new ArrayList<>();
    boolean isJumpWifi;
    int index = -1;
    PopupWindow popupWindow;
    int wifialert = 1;
    private String mSerialVeryCodeStr;
    private String mSerialNoStr;
    private String deviceType;
    private boolean doNext = true;
    private YsyDeviceInfoBean ysyDeviceInfoBean;//存储的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_bysys_activity_layout);
        result = getIntent().getStringExtra("result");
        init();

        // The wait overlay fills the screen and is not focusable; onResume, which follows
        // onCreate, dismisses it, so it must exist by then.
        @SuppressLint("InflateParams") View popView = LayoutInflater.from(this).inflate(R.layout.pop_wait, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
    }

    private void init() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("添加设备");
        tvTitle.setVisibility(View.VISIBLE);
        deviceIdEdt = (EditText) findViewById(R.id.deviceId_text);
        deviceNameEdt = (EditText) findViewById(R.id.deviceName_text);
        img_alpha = (ImageView) findViewById(R.id.img_alpha);
        img_alpha.setOnClickListener(null);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        jumpoutBtn = (Button) findViewById(R.id.jumpoutBtn);
        ensureBtn.setOnClickListener(this);
        jumpoutBtn.setOnClickListener(this);

        // 扫码结果按空白分隔：[1] 设备序列号，[2] 验证码，[3] 设备类型
        if (!TextUtils.isEmpty(result)) {
            // The scan text is split on runs of whitespace characters, and whole[0] is ignored.
            // Fields the scan lacks stay null.
            String[] whole = result.split("\\s+");
            // For the text "x SN1 CODE" the array has three entries, so the serial is SN1, the
            // validate code is CODE and deviceType stays null.
            if (whole.length >= 2) {
                mSerialNoStr = whole[1];
            }
            if (whole.length >= 3) {
                mSerialVeryCodeStr = whole[2];
            }
            if (whole.length >= 4) {
                deviceType = whole[3];
            }

            // The bean is only built when a scan result arrived; otherwise it stays null. Step one
            // gets a bean built from the bound serial.
            ysyDeviceInfoBean = new YsyDeviceInfoBean(mSerialNoStr, mSerialVeryCodeStr, deviceType, "ys");
            // Prefills the box; the bind sends the box contents, so an edited serial is bound with
            // the validate code from the scan.
            deviceIdEdt.setText(mSerialNoStr);
        }

    }


    /**
     * The serial is whatever is in the input box; the validate code comes from the scan.
     */
    private void bindUserToSevice(final String mSerialNoStr, String validateCode, final String brand, final String deviceType) {
        // Query parameters for a GET to BINDDEVICE; the token and userId come from the logged-in
        // user held by coreManager.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("deviceSerial", mSerialNoStr);
        params.put("validateCode", validateCode);
        params.put("brand", brand);
        params.put("userId", coreManager.getSelf().getUserId());
        HttpUtils.get().url(coreManager.getConfig().BINDDEVICE)
                .params(params)
                .build()
                .execute(new BaseCallback<BindDeviceBean>(BindDeviceBean.class) {
                    @Override
                    public void onResponse(ObjectResult<BindDeviceBean> result) {
                        // Only result code 1 counts as success: it starts the probe and keeps the
                        // screen open, while any other code or a network error shows a toast and
                        // closes the activity.
                        if (result.getResultCode() == 1) {
                            try {
                                getDeviceState(mSerialNoStr, deviceType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The success toast appears right away, because getDeviceState returns
                            // as soon as its thread starts.
                            ToastUtils.showToast("添加设备成功！");

                        } else {
                            ToastUtils.showToast("添加设备失败！");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showToast("添加设备失败,请检查网络状况或稍后再试！");
                        finish();
                    }
                });
    }

    private EZProbeDeviceInfoResult mEZProbeDeviceInfo;

    private void getDeviceState(final String mSerialNoStr, final String deviceType) {
        popupWindow.showAtLocation(getCurrentFocus(), Gravity.NO_GRAVITY, 0, 0);
        // probeDeviceInfo is a blocking SDK call, so it runs on a new thread, and toasts and
        // overlay changes are posted back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                mEZProbeDeviceInfo = EZOpenSDK.getInstance().probeDeviceInfo(mSerialNoStr, deviceType);
                if (mEZProbeDeviceInfo != null) {
                    //这边仅做错误处理场景，详细错误处理请参照通用错误处理
                    if (mEZProbeDeviceInfo.getBaseException() == null) {
                        YSYAddDeviceActivity.this.finish();
                    } else {
                        // Codes 120002, 120023, 120024 and 120029 open network setup, 120020 and
                        // 120022 only fall through to hiding the overlay, and any other code is
                        // shown in a toast.
                        switch (mEZProbeDeviceInfo.getBaseException().getErrorCode()) {
                            case 120002:
                                toYSYConfigCamStepOneActivity();
                                break;
                            case 120020:
                                break;
                            case 120022:
                                break;
                            case 120023:
                                toYSYConfigCamStepOneActivity();
                                break;
                            case 120024:
                                toYSYConfigCamStepOneActivity();
                                break;
                            case 120029:
                                toYSYConfigCamStepOneActivity();
                                break;
                            default:
                                YSYAddDeviceActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast("Request failed = " + mEZProbeDeviceInfo.getBaseException().getErrorCode());
                                    }
                                });
                                break;
                        }
                    }
                } else {
                    YSYAddDeviceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("Request failed");
                        }
                    });
                }
                // Runs after every branch, so the overlay is hidden however the probe ends.
                YSYAddDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }
        }.start();
    }

    /**
     * 转到摄像机配网界面  通过SDK添加
     */
    private void toYSYConfigCamStepOneActivity() {
        // The bean takes its serial from deviceId and its validate code and type from the scan,
        // with brand "ys"; deviceId holds the box text from the last button press.
        YSYConfigCamStepOneActivity.launch(YSYAddDeviceActivity.this, new YsyDeviceInfoBean(deviceId, mSerialVeryCodeStr, deviceType, "ys"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            // Both buttons run the same check and bind call; they differ only in the isJumpWifi
            // value they set.
            case R.id.ensureBtn:
                isJumpWifi = false;
                deviceId = deviceIdEdt.getText().toString();
                deviceName = deviceNameEdt.getText().toString();
                // An empty box stops here with a toast and focus moved to the box, and no request
                // is sent.
                if (TextUtils.isEmpty(deviceId)) {
                    Toast.makeText(this, "请输入正确的设备ID", Toast.LENGTH_SHORT).show();
                    deviceIdEdt.requestFocus();
                } else {
                    bindUserToSevice(deviceId, mSerialVeryCodeStr, "ys", deviceType);
                }
                break;
            case R.id.jumpoutBtn:
                isJumpWifi = true;
                deviceId = deviceIdEdt.getText().toString();
                deviceName = deviceNameEdt.getText().toString();
                if (TextUtils.isEmpty(deviceId)) {
                    Toast.makeText(this, "请输入正确的设备ID", Toast.LENGTH_SHORT).show();
                    deviceIdEdt.requestFocus();
                } else {
                    bindUserToSevice(deviceId, mSerialVeryCodeStr, "ys", deviceType);
                }

                break;

        }
    }

    @Override
    protected void onDestroy() {
        AppLog.e("EEEEEE ");
        doNext = false;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        doNext = false;
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Hides the wait overlay whenever this screen comes back to the foreground, for example
        // after returning from network setup.
        popupWindow.dismiss();
        super.onResume();
    }

}
