/*
 * Lets the user enter a camera ID and name, registers the ID with the server, then starts a
 * connection and decides which screen follows. Both buttons check the ID against two patterns and
 * strip a type segment from it. They then either reuse an entry already in MainActivity.deviceMap
 * or call the bind endpoint. Once a device is ready, a full-screen wait popup appears, message -1
 * is scheduled on MainActivity's status handler after 10 seconds, and connThread attaches that
 * handler to the device. haveEventBus reacts to event codes -1 and -6, and doNext lets only the
 * first one that applies act.
 */
package com.talrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.bean.AddDeviceActivityEvent;
import com.talrezo.bean.AddDeviceEvent;
import com.talrezo.bean.BindDeviceBean;
import com.talrezo.bean.ConfigInfro;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Manager;
import com.talrezo.camera.utils.Utils;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    String TAG = "AddDeviceActivity";

    private EditText deviceIdEdt;

    private EditText deviceNameEdt;

    private ImageView img_alpha;

    private ProgressBar progressBar;

    private Button ensureBtn;

    private Button jumpoutBtn;

    /**
     * Position of the newly bound device in MainActivity.deviceList, set in the bind callback
     * after the device is added.
     */
    int index = -1;

    /**
     * Device being added: either the stored entry from MainActivity.deviceMap or a new DeviceInfo
     * built after binding. connThread and haveEventBus both dereference it, so it is assigned
     * before either can run.
     */
    DeviceInfo ondoIpc;

    /**
     * Full-screen, non-focusable wait overlay built in onCreate. It is shown while the connection
     * starts and dismissed on resume or when an event ends the flow.
     */
    PopupWindow popupWindow;

    ArrayList<String> ipclist = new ArrayList<>();

    /**
     * 是否跳过wifi配置
     */
    boolean isJumpWifi;

    /**
     * Holds the raw text of the ID box first, then the ID with its type segment removed.
     */
    String deviceId;

    String deviceName;

    int wifialert = 1;

    /**
     * Set true just before the wait flow starts. It is cleared by whichever event branch handles
     * it first, or by onStop or onDestroy, so a late -1 or -6 after leaving the screen does
     * nothing.
     */
    private boolean doNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_activity_layout);
        // Paired with unregister in onDestroy, so haveEventBus receives events only while this
        // activity exists.
        EventBus.getDefault().register(this);
        // Optional pre-filled ID from the launching intent; it is read before init so init can
        // copy it into the ID box when it is non-empty.
        result = getIntent().getStringExtra("result");
        init();


        // Inflated with no parent, so the popup's own MATCH_PARENT size decides the overlay size
        // rather than the layout root's params.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_wait, null);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
    }

    /**
     * 初始化
     */
    private void init() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.tv_title_center);
        mTitle.setText("添加设备");
        mTitle.setVisibility(View.VISIBLE);
        deviceIdEdt = (EditText) findViewById(R.id.deviceId_text);
        deviceNameEdt = (EditText) findViewById(R.id.deviceName_text);
        img_alpha = (ImageView) findViewById(R.id.img_alpha);
        // Setting even a null listener makes the view clickable, so it consumes taps instead of
        // passing them to views beneath it.
        img_alpha.setOnClickListener(null);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        jumpoutBtn = (Button) findViewById(R.id.jumpoutBtn);

        ensureBtn.setOnClickListener(this);
        jumpoutBtn.setOnClickListener(this);

        if (!TextUtils.isEmpty(result)) {
            deviceIdEdt.setText(result);
        }
    }

    String result;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                // 退出当前activity
                finish();
                break;

            // 确定
            case R.id.ensureBtn:
                // Confirm path: unlike skip, an ID that is already known is connected again rather
                // than rejected, and a later timeout leads to Wi-Fi setup.
                isJumpWifi = false;
                // DeviceID获取输入框的字符串
                deviceId = deviceIdEdt.getText().toString();
                deviceName = deviceNameEdt.getText().toString();
                // 设备ID是否满足正则表达式的规则
                if (deviceId.matches(Utils.DEVICEIDSYNTAX)
                        || deviceId.matches(Utils.DEVICEIDSYNTAX2)) {

                    String deviceDId = "";
                    // 过滤 DeviceId中类型信息
                    if (deviceId.matches(Utils.DEVICEIDSYNTAX)
                            || deviceId.matches(Utils.DEVICEIDSYNTAX2)) {
                        Pattern p = Pattern.compile(Utils.DEVICEIDTYPE);
                        Matcher m = p.matcher(deviceId);

                        // If the type pattern matches more than once, only the last match is kept,
                        // with its dashes removed.
                        while (m.find()) {
                            deviceDId = m.group();
                            deviceDId = deviceDId.replace("-", "");
                        }

                        if (deviceDId != "") {
                            // Removes "-" plus the type from the ID. For example, if the type
                            // pattern matched "-K3A3" in "ABC-K3A3", deviceDId is "K3A3" and
                            // deviceId becomes "ABC".
                            deviceId = deviceId.replace("-" + deviceDId, "");
                        }
                    }

                    // 剪裁主包 修改机型为G6P1
                    if (Manager.packageName.contains(Manager.modifyHead)) {
                        deviceDId = "G6P1";
                    }

                    // A stored entry is reused only when the map holds one for this key and its
                    // own deviceId equals the stripped ID.
                    if (MainActivity.deviceMap.get(deviceId) != null
                            && MainActivity.deviceMap.get(deviceId).deviceId.equals(deviceId))
                    {
                        // 设备已存在，直接发起连接
                        try {
                            ondoIpc = MainActivity.deviceMap.get(deviceId);
                            if (TextUtils.isEmpty(ondoIpc.getDeviceIdType())) {
                                // A stored device with no type gets G7A1, so the timeout branch,
                                // which needs a non-null type, can still open Wi-Fi setup.
                                ondoIpc.setDeviceIdType("G7A1");
                            }
                            // Set before the 10-second message is scheduled, so the -1 branch will
                            // act unless -6 arrives first.
                            doNext = true;
                            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                            // Schedules message -1 on MainActivity's handler after 10 000 ms; this
                            // relies on MainActivity.getInstance() being non-null, and code -1 is
                            // the timeout branch of haveEventBus.
                            MainActivity.getInstance().statushandler.sendEmptyMessageDelayed(-1, 10000);
                            new connThread().start();
                        } catch (Exception e) {
                            Utils.log(4, TAG, " " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // Unknown IDs are bound on the server first; the connection flow then
                        // starts from the bind callback.
                        bindUserToSevice(deviceId, deviceDId);
                    }
                } else {

                    Toast.makeText(AddDeviceActivity.this, "请输入正确的设备ID",
                            Toast.LENGTH_SHORT).show();
                    deviceIdEdt.requestFocus();
                }

                break;

            // 跳过
            case R.id.jumpoutBtn:
                // Skip path: same parsing as confirm, but a known device is only reported.
                // isJumpWifi makes a later timeout finish the screen instead of opening Wi-Fi
                // setup.
                isJumpWifi = true;
                // DeviceID获取输入框的字符串
                deviceId = deviceIdEdt.getText().toString();
                deviceName = deviceNameEdt.getText().toString();
                // 设备ID是否满足正则表达式的规则
                if (deviceId.matches(Utils.DEVICEIDSYNTAX) || deviceId.matches(Utils.DEVICEIDSYNTAX2)) {
                    String deviceDId = "";

                    // 过滤 DeviceId中类型信息
                    if (deviceId.matches(Utils.DEVICEIDSYNTAX)
                            || deviceId.matches(Utils.DEVICEIDSYNTAX2)) {
                        Pattern p = Pattern.compile(Utils.DEVICEIDTYPE);
                        Matcher m = p.matcher(deviceId);

                        while (m.find()) {
                            deviceDId = m.group();
                            deviceDId = deviceDId.replace("-", "");
                        }

                        if (deviceDId != "") {
                            deviceId = deviceId.replace("-" + deviceDId, "");
                        }

                    }

                    // 剪裁主包 修改机型为G6P1
                    if (Manager.packageName.contains(Manager.modifyHead)) {
                        deviceDId = "G6P1";
                    }

                    if (MainActivity.deviceMap.get(deviceId) != null
                            && MainActivity.deviceMap.get(deviceId).deviceId.equals(deviceId)) {
                        ToastUtils.showToast("该设备已被添加！");
                    } else {
                        bindUserToSevice(deviceId, deviceDId);
                    }
                }
                else {
                    Toast.makeText(AddDeviceActivity.this, "请输入正确的设备ID",Toast.LENGTH_SHORT).show();
                    deviceIdEdt.requestFocus();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求绑定设备
     * @param finalDeviceDId 设备Di
     * @param deviceDId 设备Di类型 如K3A3
     */
    private void bindUserToSevice(String finalDeviceDId, String deviceDId) {
        // validateCode is sent empty. The access token and user ID come from the logged-in session
        // held by coreManager.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("deviceSerial", finalDeviceDId);
        params.put("validateCode", "");
        params.put("userId", coreManager.getSelf().getUserId());

        HttpUtils.get().url(coreManager.getConfig().BINDDEVICE)
                .params(params)
                .build()
                .execute(new BaseCallback<BindDeviceBean>(BindDeviceBean.class) {


                    @Override
                    public void onResponse(ObjectResult<BindDeviceBean> result) {
                        // Result code 1 means the bind succeeded; any other code, or a network
                        // error, shows a toast and closes the screen.
                        if (result.getResultCode() == 1) {
                            try {
                                // Built with the stripped ID, which is also the map key, so the
                                // known-device check in onClick matches this entry on a later
                                // attempt.
                                ondoIpc = new DeviceInfo(finalDeviceDId, "admin", finalDeviceDId + ".jpg",
                                        deviceName, -1, null);
                                // 记录设备类型，跳转wifi设置时用到
                                ondoIpc.setDeviceIdType(deviceDId);
                                // 判断是否是设备拥有者
                                if (result.getData() != null && !TextUtils.isEmpty(result.getData().getMsg())
                                    && result.getData().getMsg().equals("owner")) {
                                    ondoIpc.setIfOwner(true);
                                } else {
                                    ondoIpc.setIfOwner(false);
                                }
                                // List and map are updated together.
                                MainActivity.deviceList.add(ondoIpc);
                                MainActivity.deviceMap.put(finalDeviceDId, ondoIpc);
                                // 设备Id在devicelist中的索引
                                index = MainActivity.deviceList.indexOf(ondoIpc);

                                try {
                                    // Same start sequence as the known-device branch in onClick:
                                    // arm doNext, show the overlay, schedule the -1 timeout, then
                                    // connect on a separate thread.
                                    doNext = true;
                                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                                    MainActivity.getInstance().statushandler.sendEmptyMessageDelayed(-1, 10000);
                                    new connThread().start();
                                } catch (Exception e) {
                                    Utils.log(4, TAG, " " + e.getMessage());
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast("添加设备成功！");
                            }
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

    @Override
    protected void onDestroy() {
        AppLog.e("EEEEEE ");
        // Cleared before unregistering, so an event already queued for the main thread cannot act
        // during teardown.
        doNext = false;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        // Leaving the screen, including opening Wi-Fi setup or MainActivity, cancels the pending
        // flow so later -1 or -6 events are ignored.
        doNext = false;
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Hides the wait overlay whenever the screen returns to the foreground; dismiss on a popup
        // that is not showing returns without effect.
        popupWindow.dismiss();
        super.onResume();
    }

    /**
     * Runs on the main thread, so it can touch views directly; codes other than -1 and -6 are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 0)
    public void haveEventBus(AddDeviceActivityEvent addDeviceActivityEvent) {
        AppLog.e("EEEEE " + addDeviceActivityEvent.getCode());
        switch (addDeviceActivityEvent.getCode()) {
            case -1:
                // Timeout branch: it acts only if the flow is still pending and -6 has not already
                // handled it.
                if (doNext) {
                    doNext = false;
                    popupWindow.dismiss();

                    if (ondoIpc.getDeviceIdType() != null) {
                        // When Wi-Fi setup was skipped, a timeout ends the flow with a toast
                        // instead of opening configuration.
                        if (isJumpWifi) {
                            ToastUtils.showToast("设备已添加，但连接超时！");
                            EventBus.getDefault().post(new AddDeviceEvent(2));
                            finish();
                            return;
                        }

                        // Configuration for Wi-Fi setup: only QR mode is enabled and the hardware
                        // fields are -1, while ID, password, type and list position come from the
                        // device.
                        ConfigInfro ci = new ConfigInfro();
                        ci.isSupportAP = false;
                        ci.isSupportSound = false;
                        ci.isSupportQR = true;
                        ci.srcId =-1;
                        ci.Type_Major = -1;
                        ci.Type_Sub = -1;
                        ci.Version_Hardware = -1;
                        ci.DeviceId =ondoIpc.getDeviceId();
                        ci.DevicePwd = ondoIpc.getDevicePass();
                        ci.dv_type = ondoIpc.getDeviceIdType();
                        ci.position = MainActivity.deviceList.indexOf(ondoIpc);
                        // AddDeviceEvent(2) is posted on every path in this handler that ends the
                        // flow.
                        EventBus.getDefault().post(new AddDeviceEvent(2));
                        ConfigCamStepOneActivity.launch(AddDeviceActivity.this, ci);

                        ondoIpc.apWill = false;
                    }
                }
                break;

            case -6:
                // Status 2, 3, 4 or 5 ends the wait by returning to MainActivity; any other status
                // leaves the overlay up until the -1 timeout.
                int status = ondoIpc.getStatus();
                if (status == 2 || status == 3 || status == 4 || status == 5) {
                    if (doNext) {
                        doNext = false;
                        popupWindow.dismiss();
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                        EventBus.getDefault().post(new AddDeviceEvent(2));
                    }
                }
                break;
        }
    }

    /**
     * 设置设备状态回调并发起连接
     */
    class connThread extends Thread {
        @Override
        public void run() {
            try {
                // The device gets MainActivity's status handler before any connect command is
                // issued.
                ondoIpc.setHandlerActivity(MainActivity.getInstance().statushandler);
                // Status 3 or 4 (logged as ADMIN_GUEST) skips the connect command and posts
                // message -6 after one second; every other status sends setCmd(1).
                if (ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4) {
                    Message message = new Message();
                    message.what = -6;
                    MainActivity.getInstance().statushandler.sendMessageDelayed(message, 1000);
                    Utils.log(1, TAG, "----ADMIN_GUEST");
                } else {
                    ondoIpc.setCmd(1);
                    Utils.log(1, TAG, "----setConCmd");
                }
            } catch (Exception e) {
                Utils.log(4, TAG, "addDevice set conn error");
                e.printStackTrace();
            }
        }
    }
}
