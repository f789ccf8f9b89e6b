/*
 * Walks a camera onto the home Wi-Fi network from the phone. The phone first joins the device's
 * own access point. It then waits for the device's login status, which arrives as Handler
 * messages. On the first status 3 it sends the home SSID and password with NetCore, listens on UDP
 * port 6000 for a packet carrying the device id, and keeps steering the phone back to the home
 * network. The main-thread handler and several worker threads share plain fields such as
 * setThread, wifiSetSent, reloginsta, UDPBroadcast and hasGotUDPBroadcast. onCreate must run
 * first, because it builds configInfro, the device and the countdown that every later step reads.
 */
package com.talrezo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.bean.ConfigInfro;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.WifiBean;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.CollectionUtils;
import com.talrezo.utils.Commond;
import com.talrezo.utils.WiFiUtil;
import com.talrezo.utils.WifiSupport;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.util.log.AppLog;
import com.ndk.api.NetCore;

import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigCamStepFourActivity extends Activity implements Serializable {
    /**
     * Request code that onRequestPermissionsResult matches before it looks at the grant results.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Location permissions that checkPermission tests and requestPermission asks for; Android
     * needs them before it returns Wi-Fi scan results.
     */
    private static final String[] NEEDED_PERMISSIONS =
        new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        };
    /**
     * Holds whether every permission was already granted in onCreate; it is cleared when the user
     * denies the request, and sortScaResult runs only while it is true.
     */
    private boolean mHasPermission;
    private String TAG = "ConfigCamStepFourActivity";
    AlertDialog alert;
    private TextView tv_notic;
    private TextView tv_tip;
    private ImageView iv_left;
    private ImageView iv_center;
    private ImageView img_step;

    /**
     * Device being configured, either taken from MainActivity.deviceList or built from the device
     * id alone; its handler is pointed at this activity so status reports arrive as messages here.
     */
    private DeviceInfo ondoIpc;
    private WifiBroadcastReceiver wifiReceiver;
    private ConfigInfro configInfro;
    private WiFiUtil wifiUtil;
    /**
     * Home SSID from configInfro.wifiName; relogin and the busy case reconnect the phone to it,
     * and the receiver looks for it in the network info.
     */
    String formerwifi;
    List<WifiBean> realWifiList = new ArrayList<WifiBean>();
    boolean reloginsta = false;
    /**
     * Gates the single message 96 timeout; it is cleared on final success and in onStop, so a late
     * 96 no longer finishes the activity.
     */
    boolean chaoshi = true;//连接超时检测
    /**
     * Keeps the message 2 retry loop alive; message -6, message -1 and onStop clear it.
     */
    Boolean isconnect = true;
    /**
     * Set false once the credentials are sent and reset to true in onStart and onRestart.
     */
    Boolean isset = true;
    /**
     * When true, the next status 3 counts as the first login over the device's access point and
     * triggers sending the credentials; after that it counts as final success.
     */
    boolean setThread = false;
    /**
     * Records that the credentials went out once, so onStart and onRestart do not re-arm
     * setThread.
     */
    boolean wifiSetSent = false;
    /**
     * Loop guard for timeRunnable; message -6, message 96 and onStop clear it to end the polling
     * early.
     */
    boolean tocon = false;
    /**
     * Set to formerwifi when the Android M+ receiver path sees the phone back on the home network.
     */
    String wifiname = "";
    /**
     * Countdown length in ticks of 1200 ms, so 60 ticks last about 72 s; the message 96 timeout
     * uses the same span, num * 1200 = 72000 ms.
     */
    int num = 60;
    /**
     * Remaining countdown ticks shown in tv_notic; both countdown messages decrement it, and
     * showPopupWindow sets it to 0 to freeze the display.
     */
    int wait = num;
    /**
     * Last SSID passed to wificonnect; the receiver checks the current connection against it.
     */
    String deswifi = "";

    /**
     * Passes the config as a serializable extra under "configInfro", the key getConfigInfro reads
     * back.
     */
    public static void launch(Context context, ConfigInfro configInfro) {
        Intent intent = new Intent(context, ConfigCamStepFourActivity.class);
        intent.putExtra("configInfro", configInfro);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry configInfro, because findViews, initDeviceInfo and doNextAction
        // read it with no null check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_cam_step_four);
        getConfigInfro();
        findViews();
        setListeners();
        // Taken before the request is made, so it reflects only permissions the app already held
        // at start.
        mHasPermission = checkPermission();
        requestPermission();
        initDeviceInfo();
        initformerwifi();
        startConnectAnimation();
        // Created before doNextAction so that the delayed message 2 check can read the current
        // connection through wifiUtil.mWifiManager.
        wifiUtil = new WiFiUtil(this);
        wifiUtil.startScan();
        doNextAction();
        // Registered here and unregistered in onDestroy; the receiver's job is to stop the relogin
        // loop once the phone is back on the home network.
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//监听wifi是开关变化的状态
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//监听wifi连接状态广播,是否连接了一个有效路由
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);//监听wifi列表变化（开启一个热点或者关闭一个热点）
        registerReceiver(wifiReceiver, filter);
        Utils.log(Log.INFO, TAG, "onCreate out");
    }

    @Override
    protected void onStop() {
        // Clearing these flags stops the message 2 retries, the relogin loop, timeRunnable and the
        // timeout finish; the UDP loop stops after its next packet arrives or its socket closes.
        super.onStop();
        isconnect = false;
        reloginsta = false;
        tocon = false;
        chaoshi = false;
        UDPBroadcast = false;
        Utils.log(1, TAG, "==onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setThread is re-armed only until the credentials have been sent once, so a later status
        // 3 is still taken as final success.
        setThread = !wifiSetSent;
        // Re-arms the connection flags when the activity becomes visible again; setThread stays
        // false once the credentials were sent.
        chaoshi = true;
        isconnect = true;
        isset = true;
        Utils.log(1, TAG, "==onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the onStart resets; Android calls onStart right after this, so both run on a
        // return to the activity.
        setThread = !wifiSetSent;
        chaoshi = true;
        isconnect = true;
        isset = true;
        Utils.log(1, TAG, "==onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Points the device's reports back at this activity and issues command 1 again, the same
        // command the connect loops send.
        if (ondoIpc != null) {
            ondoIpc.setHandlerActivity(handler);
            ondoIpc.setCmd(1);
            Utils.log(1, TAG, "==sethandler" + ondoIpc.getDeviceId());

        }
        Utils.log(1, TAG, "==onResume");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the device's reports back to MainActivity's status handler, so they are not sent
        // to a destroyed activity.
        if (ondoIpc != null) {
            if(MainActivity.getInstance().statushandler!=null) {
                ondoIpc.setHandlerActivity(MainActivity.getInstance().statushandler);
                Utils.log(1, TAG, "==sethandler" + ondoIpc.getDeviceId());
            }
        }
        if (handler!=null){
            // Drops any pending 2, 10, 94, 95 or 96 messages so none of them fire after
            // destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Closing the socket unblocks receive() in the listener thread; it then hits its catch,
        // sees the socket closed and leaves through its finally block.
        UDPBroadcast = false;
        if (udpServer != null) {
            udpServer.close();
        }
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wifiReceiver);
        Utils.log(1, TAG, "==onDestroy");
    }

    /**
     * 接收上一个形面传递过来的配置参数
     */
    private void getConfigInfro() {
        // A missing extra leaves configInfro null; on success formerwifi is taken from the
        // config's wifiName.
        Serializable serializable = getIntent().getSerializableExtra("configInfro");
        if (serializable != null) {
            configInfro = (ConfigInfro) serializable;
            formerwifi = configInfro.wifiName;
            Utils.log(1, TAG, "getConfigInfro==initformerwifi:"+formerwifi);
        } else {
            Utils.log(Log.INFO, TAG, "serializable is null");
        }
    }

    /**
     * 布局初始化，配置参数
     */
    private void findViews() {
        tv_notic = (TextView) findViewById(R.id.tv_notic);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        iv_center = (ImageView) findViewById(R.id.iv_center);
        img_step = (ImageView) findViewById(R.id.img_step);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        // A null type is replaced by "null" because a Java switch on a null String throws
        // NullPointerException; "null" then falls to the default image.
        String dv_type = configInfro.dv_type;
        if (dv_type == null) {
            dv_type = "null";
        }
        // Picks the access point illustration for the device type; the long run of cases before
        // default, and any unknown type, all get ap_device.
        switch (dv_type) {
            case "Q3S1":
            case "Q3H1":
            case "GX3H":
            case "GX3S":
                iv_left.setImageResource(R.drawable.ap_q3);
                break;
            case "G6P1":
            case "G6A1":
            case "G6P2":
                iv_left.setImageResource(R.drawable.ap_g6);
                break;
            case "G7A1":
                iv_left.setImageResource(R.drawable.ap_g7);
                break;
            case "G7M1":
            case "G7M2":
            case "G7A2":
            case "Q3A2":
            case "Q3B2":
            case "Q4A2":
            case "Q4B2":
            case "Q2A2":
                iv_left.setImageResource(R.drawable.ap_g7m1);
                break;
            case "P1A1":
            case "P1A2":
                iv_left.setImageResource(R.drawable.ap_p1a1);
                break;
            case "W1A2":
                iv_left.setImageResource(R.drawable.ap_w1);
                break;
            case "K3A1":
            case "K3A2":
                iv_left.setImageResource(R.drawable.ap_k3);
                break;
            case "K3A3":
            case "Q3A3":
            case "Q3B3":
            case "Q4A3":
            case "Q4B3":
            case "Q2A3":
            case "B3A2":
            case "B3A3":
            case "P2A2":
            case "P2A3":
            case "GX3H3":
            case "GX3S3":
            case "P1A3":
            case "W1A3":
            case "G7A3":
            case "G6A2":
            case "G6A3":
            case "G9A2":
            case "G9A3":
            case "G6S2":
            case "G6S3":
            case "G622":
            case "G623":
            case "G7M3":
            case "K6A2":
            case "K6A3":
            default:
                iv_left.setImageResource(R.drawable.ap_device);
        }

    }

    /**
     * 配置初始化
     */
    private void initDeviceInfo() {
        try {
            // A negative position means the device is not in the main list, so a fresh DeviceInfo
            // is built from the id and apWill is cleared.
            if (configInfro.position < 0) {
                ondoIpc = new DeviceInfo(configInfro.DeviceId, "admin", configInfro.DeviceId + ".jpg", "", -1, null);
                ondoIpc.setHandlerActivity(handler);
                ondoIpc.apWill = false;
                Utils.log(Log.INFO, TAG, "==main list get <0:" + configInfro.DeviceId);
            } else {
                // A position outside the list makes get throw; the catch below then builds a fresh
                // DeviceInfo the same way as the negative case.
                ondoIpc = MainActivity.deviceList.get(configInfro.position);
                ondoIpc.setHandlerActivity(handler);
                Utils.log(1, TAG, "==main list get " + configInfro.DeviceId);
            }

        } catch (Exception e) {
            // Fallback construction; if even this fails, ondoIpc stays null and both exceptions
            // are only logged.
            try {
                ondoIpc = new DeviceInfo(configInfro.DeviceId, "admin", configInfro.DeviceId + ".jpg", "", -1, null);
                ondoIpc.setHandlerActivity(handler);
                ondoIpc.apWill = false;
                Utils.log(Log.INFO, TAG, "==main list get error:" + configInfro.DeviceId);
            } catch (Exception e2) {
                Utils.log(Log.INFO, TAG, " " + e2.toString());
                e2.printStackTrace();
            }
            Utils.log(Log.INFO, TAG, " " + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(Log.INFO, TAG, " " + e.getStackTrace()[i]);
            }
            e.printStackTrace();
        }
    }

    private void setListeners() {
    }

    /**
     * 启动连接动画
     */
    private void startConnectAnimation() {
        // The animation list must be set as the background first, because getBackground returns
        // that AnimationDrawable and it only plays once start is called.
        iv_center.setBackgroundResource(R.drawable.img_connect);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_center.getBackground();
        animationDrawable.start();
    }

    /**
     * Resets the countdown to num and starts it with message 10; only nextAction 1 starts the
     * access point flow, and any other value just lets the countdown run down to message -1.
     */
    private void doNextAction() {
        wait = num;
        Message msg = new Message();
        msg.what = 10;
        handler.sendMessage(msg);
        AppLog.e("EEEEEE "+configInfro.nextAction);
        int nextAction = configInfro.nextAction;
        if (nextAction == 1) {
            doAPSetWIFI();

        }

    }

    /**
     * 连接设备热点，并开始检测连接
     */
    private void doAPSetWIFI() {
        // Derives the device's access point SSID: an id matching DEVICEIDSYNTAX with an SST header
        // gets the "0A-" prefix, and every other id gets Utils.WIFIHEAD in front, for example id X
        // becomes WIFIHEAD + X.
        String wifiSSID = Utils.WIFIHEAD;
        if (configInfro.DeviceId.matches(Utils.DEVICEIDSYNTAX)) {
            if (Utils.IDHEADSYNTAX.contains("SST"))
                wifiSSID = "0A-" + configInfro.DeviceId;
            else
                wifiSSID = Utils.WIFIHEAD + configInfro.DeviceId;
        } else {
            wifiSSID = Utils.WIFIHEAD + configInfro.DeviceId;
        }
        // Also records the SSID in deswifi for the receiver.
        wificonnect(wifiSSID);

        isconnect = true;
        Message msg = new Message();
        msg.what = 2;
        // Checks the connection 3 s later in message 2, which retries until the phone is on the
        // device's access point.
        handler.sendMessageDelayed(msg, 3000);
        //连接超时
        handler.sendEmptyMessageDelayed(96, num * 1200);
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 94:
                    // Closes the timeout alert 3 s after it was shown; its dismiss listener then
                    // opens step two.
                    if (alert != null) alert.dismiss();
                    break;
                case 95:
                    // Returns to the main screen, posted 2 s after final success.
                    startActivity(new Intent(ConfigCamStepFourActivity.this, MainActivity.class));
                    finish();
                    break;
                case 96://连接超时
                    Utils.log(1, TAG, "==超时96:" + chaoshi);
                    // Finishes only if success has not cleared chaoshi and no countdown tick is
                    // queued; if a countdown is still running, for example one restarted from the
                    // password dialog, this one-off timeout is dropped, not rescheduled, and
                    // message -1 handles expiry instead.
                    if (chaoshi && !handler.hasMessages(10)) {
                        isconnect = false;
                        reloginsta = false;
                        tocon = false;
                        finish();
                    }
                    break;
                case -6:
                    // A status report ends the message 2 retries and the timeRunnable polling,
                    // then branches on the device status.
                    Utils.log(1, TAG, "==连接成功---" + ondoIpc.getStatus());
                    isconnect = false;
                    tocon = false;
                    switch (ondoIpc.getStatus()) {
                        case 3:
                            Utils.log(1, TAG, "==连接成功---admin");
                            // First status 3 means the device accepted the login on its own access
                            // point. It sends the credentials, starts the UDP listener and the
                            // relogin loop, then clears setThread and sets wifiSetSent so the next
                            // status 3 counts as final success.
                            if (setThread) {
                                new setThread().start();
                                new Thread(getUDPBroadcast).start();
                                setThread = false;
                                wifiSetSent = true;
                                isset = false;
                                new Thread(relogin).start();
                                img_step.setImageResource(R.drawable.step2);
                                Utils.log(1, TAG, "==set wifi relogin---admin 第二灯");
                            } else {
                                // A later status 3 means the device logged in again, expected over
                                // the home network after the UDP match; this shows step three,
                                // stops the timeout and the UDP loop, and returns to the main
                                // screen.
                                Utils.log(1, TAG, "==连接成功---第三灯");
                                img_step.setImageResource(R.drawable.step3);
                                chaoshi = false;
                                UDPBroadcast = false;
                                handler.sendEmptyMessageDelayed(95, 2*1000);
                            }
                            break;
                        case 5:
                            // Status 5 aborts: the phone is sent back to the home network and the
                            // activity returns to the main screen.
                            Utils.log(1, TAG, "==连接成功---设备繁忙busy");
                            wificonnect(formerwifi);
                            Toast.makeText(ConfigCamStepFourActivity.this, "设备忙", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(ConfigCamStepFourActivity.this, MainActivity.class));
                            finish();
                            break;
                        case 2:
                            // Statuses 2 and 4 both open the password dialog; its guard flag keeps
                            // a repeated report from stacking dialogs.
                            Utils.log(1, TAG, "==连接成功---密码错误error");
                            showPopupWindow();
                            break;
                        case 4:
                            showPopupWindow();
                            break;
                    }
                    break;
                case 1:
                    // Same countdown as message 10 under another code; both decrement the shared
                    // wait, so from 60 the text counts 60 down to 1 over about 72 s and then
                    // message -1 is posted.
                    if (wait >= 1) {
                        tv_notic.setText(" 连接中：" + wait);
                        wait--;
                        Message msg1 = new Message();
                        msg1.what = 1;
                        handler.sendMessageDelayed(msg1, 1200);
                    } else {
                        Message msg1 = new Message();
                        msg1.what = -1;
                        handler.sendMessage(msg1);
                    }
                    break;
                case 2:
                    // The SSID is derived as in doAPSetWIFI and wrapped in quotes, because
                    // WifiInfo.getSSID returns a UTF-8 name surrounded by double quotes.
                    if (isconnect) {
                        String wifiSSID = Utils.WIFIHEAD;
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                        if (configInfro.DeviceId.matches(Utils.DEVICEIDSYNTAX)) {
                            if (Utils.IDHEADSYNTAX.contains("SST"))
                                wifiSSID = "0A-" + configInfro.DeviceId;
                            else
                                wifiSSID = Utils.WIFIHEAD + configInfro.DeviceId;
                        } else {
                            wifiSSID = Utils.WIFIHEAD + configInfro.DeviceId;
                        }
                        String wifiName = "\"" + wifiSSID + "\"";
                        boolean sta = wifiUtil.mWifiManager.getConnectionInfo().getSSID().equals(wifiName);


                        // Also accepts the case where formerwifi, as given, equals the quoted
                        // device SSID.
                        if (!sta && formerwifi != "") {
                            if (formerwifi.equals(wifiName)){
                                Utils.log(1, TAG, "=vivo bug=尝试连接wifi："+wifiSSID);
                                sta = true;//   VIVO BUG
                            }
                        }
                        // Once on the access point no new message 2 is queued, so further progress
                        // depends on a -6 status report.
                        if (sta){
                            Utils.log(1, TAG, "==连接成功---" + ondoIpc.getStatus());
                        }else{
                            // Not on the access point yet: asks again and rechecks in 3 s for as
                            // long as isconnect holds.
                            wificonnect(wifiSSID);
                            Message msg1 = new Message();
                            msg1.what = 2;
                            handler.sendMessageDelayed(msg1, 3 * 1000);
                            Utils.log(1, TAG, "==尝试连接wifi：" + wifiSSID);
                        }
                    }
                    break;

                case 5://显示连接中
                    // Shows a count passed in arg1 without touching wait; a count of 0 or less
                    // leads to expiry.
                    if (msg.arg1 > 0) {
                        tv_notic.setText(" 连接中：" + msg.arg1);
                    } else {
                        Message msg1 = new Message();
                        msg1.what = -1;
                        handler.sendMessage(msg1);
                    }
                    break;
                case 10://显示连接中
                    if (wait >= 1) {
                        tv_notic.setText(" 连接中：" + wait);
                        wait--;
                        Message msg1 = new Message();
                        msg1.what = 10;
                        handler.sendMessageDelayed(msg1, 1200);
                    } else {
                        Message msg1 = new Message();
                        msg1.what = -1;
                        handler.sendMessage(msg1);
                    }
                    break;
                case 648:
                    Utils.log(1, TAG, "设置wifi成功" + msg.obj);
                    break;
                case -1://连接超时
                    Utils.log(1, TAG, "==连接超时");
                    // Expiry stops the retries; arg1 99 comes from showPopupWindow, which only
                    // wants the text cleared and no timeout alert.
                    isconnect = false;
                    tv_notic.setText("");
                    if (msg.arg1 != 99) {
                        {
                            // If the device's UDP packet arrived, expiry just closes this screen;
                            // otherwise an alert shows for 3 s, and its dismissal reopens step two
                            // with the same config.
                            if (hasGotUDPBroadcast){
                                AppLog.e("EEEEEEEEEEEEEE");
                                finish();
                            }else {
                                alert = Utils.showPopupWindow(ConfigCamStepFourActivity.this, "请确认WiFi信号强，且密码正确");
                                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        ConfigCamStepTwoActivity.launch(ConfigCamStepFourActivity.this, configInfro);
                                    }
                                });
                                handler.sendEmptyMessageDelayed(94, 3 * 1000);
                                if (ondoIpc != null) ondoIpc.apWill = false;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 设备密码错误
     */
    boolean showPopupWindow = true;
    /**
     * Last password typed into the dialog, stored on the device before command 1 is reissued.
     */
    String psw = "";
    /**
     * Freezes the countdown by zeroing wait and removing the queued message 10, then sends -1 with
     * arg1 99 to clear the text without the timeout alert. It then shows a dialog prefilled with
     * the device's id, name and password.
     */
    private void showPopupWindow() {
        Utils.log(1, TAG, "==showPopupWindow into");
        if (!showPopupWindow) return;
        showPopupWindow = false;
        ondoIpc.apWill = false;
        wait = 0;
        handler.removeMessages(10);
        Message msg = new Message();
        msg.what = -1;
        msg.arg1 = 99;
        handler.sendMessage(msg);
        final View v = LayoutInflater.from(this).inflate(R.layout.popwindow5, null);  //获得AlertDialog的布局
        TextView tv_tips = (TextView) v.findViewById(R.id.tv_title);  //获得TextView控件
        final EditText et_password = (EditText) v.findViewById(R.id.et_password);   // 获得密码输入框
        final EditText deviceName_text = (EditText) v.findViewById(R.id.deviceName_text);   // 获得设备昵称输入框
        final EditText deviceId_text = (EditText) v.findViewById(R.id.deviceId_text);   // 获得设备ID输入框
        Button button = (Button) v.findViewById(R.id.button);  //获得button按钮
        final AlertDialog alert = new AlertDialog.Builder(this, R.style.mydialog).create();
        alert.show();
        alert.setContentView(v);
        Window window = alert.getWindow();
        window.setGravity(Gravity.CENTER);
        // Clearing ALT_FOCUSABLE_IM lets the dialog's EditText fields bring up the soft keyboard.
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 设置窗口动画
        window.setWindowAnimations(R.style.popwin_anim_style);
        alert.setCanceledOnTouchOutside(false);
        tv_tips.setText("设备密码错误");
        deviceId_text.setText(ondoIpc.getDeviceId());
        // An empty device name shows the sample nickname as the field's text.
        deviceName_text.setText("".equals(ondoIpc.getDeviceName())? "设备昵称,如“客厅”": ondoIpc.getDeviceName());
        et_password.setText(ondoIpc.getDevicePass());


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.log(1, TAG, "==修改密码");
                // An empty password is rejected with a toast and the dialog stays open.
                if (et_password.getText().length() == 0) {
                    Toast.makeText(ConfigCamStepFourActivity.this, "请输入设备密码", Toast.LENGTH_SHORT).show();
                } else {
                    psw = "" + et_password.getText();
                    // Restarts the countdown only when it is stopped (wait below 1); otherwise a
                    // message 10 is already queued and a second one would double the tick rate.
                    // After showPopupWindow has set wait to 0, this restarts the count from 60.
                    if (wait < 1) {
                        wait = num;
                        Message msg = new Message();
                        msg.what = 10;
                        handler.sendMessage(msg);
                    } else {
                        wait = num;
                    }
                    ondoIpc.setDevicePass(psw);
                    ondoIpc.setCmd(1);
                    showPopupWindow = true;
                    alert.dismiss();
                }
            }
        });
        // Dismissing by any path re-arms the guard and reissues command 1, so a valid submit sends
        // command 1 twice.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showPopupWindow = true;
                ondoIpc.setCmd(1);
            }
        });

        Utils.log(1, TAG, "==showPopupWindow out");
    }


    /**
     * Logs Wi-Fi state changes and clears reloginsta once the phone is back on the home network,
     * which ends the relogin loop.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {//这个监听wifi的打开与关闭，与wifi的连接无关
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            Utils.log(1, TAG, "已经关闭");
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            Utils.log(1, TAG, "正在关闭");
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            Utils.log(1, TAG, "正在打开");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            Utils.log(1, TAG, "已经打开");
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            Utils.log(1, TAG, "未知状态");
                            break;
                    }
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    // On Android M and later the current WifiInfo is checked first, then the
                    // network info in the broadcast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        Utils.log(1, TAG, "--WifiManager--" + info.toString());
                        String deswifi = ConfigCamStepFourActivity.this.deswifi;
                        if (info != null) {
                            // A completed association whose SSID contains the last requested SSID
                            // stops relogin.
                            if (info.getSupplicantState() == SupplicantState.COMPLETED && info.getSSID().contains(deswifi)) {
                                reloginsta = false;
                                Utils.log(1, TAG, "wifi连接上了formerwifi");
                            }else {
                                // Otherwise it falls back to the broadcast's NetworkInfo, whose
                                // extra info holds the connected SSID and is checked for
                                // formerwifi.
                                NetworkInfo networkInfo =
                                    intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                                Utils.log(1, TAG, "=vivo bug=--NetworkInfo--" + networkInfo.toString());

                                if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                                    Utils.log(1, TAG, "=vivo bug=wifi没连接上:" + networkInfo.toString());
                                } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                                    Utils.log(1, TAG, "=vivo bug=wifi连接上了XXXXX:" + networkInfo.toString());
                                    Utils.log(1, TAG, "=vivo bug=wifi连接上了:" + networkInfo.getExtraInfo());
                                    if (networkInfo.getExtraInfo()!=null && networkInfo.getExtraInfo().contains(formerwifi)) {
                                        reloginsta = false;
                                        wifiname = formerwifi;
                                        Utils.log(1, TAG, "=vivo bug=wifi连接上了formerwifi");
                                    }

                                } else if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {
                                    Utils.log(1, TAG, "wifi正在连接:" + networkInfo.toString());
                                }
                            }
                        }
                    } else {

                        // Before M only the broadcast's NetworkInfo is used, with the same
                        // formerwifi check.
                        NetworkInfo networkInfo =
                            intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        Utils.log(1, TAG, "--NetworkInfo--" + networkInfo.toString());

                        if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {

                            Utils.log(1, TAG, "wifi没连接上:" + networkInfo.toString());
                        } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                            Utils.log(1, TAG, "wifi连接上了XXXXX:" + networkInfo.toString());
                            Utils.log(1, TAG, "wifi连接上了:" + networkInfo.getExtraInfo());
                            String deswifi = ConfigCamStepFourActivity.this.deswifi;
                            if (networkInfo.getExtraInfo()!=null && networkInfo.getExtraInfo().contains(formerwifi)) {
                                reloginsta = false;
                                Utils.log(1, TAG, "wifi连接上了formerwifi");
                            }
                        } else if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {
                            Utils.log(1, TAG, "wifi正在连接:" + networkInfo.toString());
                        }
                    }

                } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                    Utils.log(1, TAG, "网络列表变化了");

                }
            } catch (Exception e) {
                Utils.log(Log.INFO, TAG, " " + e.toString());
                for (int i = 0; i < e.getStackTrace().length; i++) {
                    Utils.log(Log.INFO, TAG, " " + e.getStackTrace()[i]);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * 连接指定WIFI
     */
    public void wificonnect(String deswif) {
        WifiConfiguration wifiCon = WifiSupport.isExsits(deswif, this);
        if (wifiCon == null) {
            WifiSupport.addNetWork(
                WifiSupport.createWifiConfig(
                    deswif, null, WifiSupport.WifiCipherType.WIFICIPHER_NOPASS), this);
        } else {
            WifiSupport.addNetWork(wifiCon, this);
        }
        deswifi = deswif;
        Utils.log(1, TAG, "=wificonnect:" + deswifi);
    }

    /**
     * 移除指定WIFI
     */
    public void removeNetWork(String deswif) {
        WifiConfiguration wifiCon = WifiSupport.isExsits(deswif, this);
        if (wifiCon == null) {
            WifiSupport.removeNetWork(
                WifiSupport.createWifiConfig(
                    deswif, null, WifiSupport.WifiCipherType.WIFICIPHER_NOPASS), this);
        } else {
            WifiSupport.removeNetWork(wifiCon, this);
        }
    }

    private void initformerwifi() {
    }

    /**
     * Binds the device to this activity's handler and issues command 1 unless the status is
     * already 3 or 4, the statuses that message -6 treats as a login result; errors are ignored.
     */
    class connThread extends Thread {
        @Override
        public void run() {
            try {
                if (ondoIpc != null) {
                    ondoIpc.setHandlerActivity(handler);

                    if (ondoIpc.getStatus() != 3 && ondoIpc.getStatus() != 4) {
                        ondoIpc.setCmd(1);
                    }

                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends command 0x288 with the home SSID and password and mode 3. An encryption type of -1
     * becomes 3, and an empty password forces type 1 whatever the config says. A negative result
     * from NMSendCmd disconnects the session at the device's index.
     */
    class setThread extends Thread {
        @Override
        public void run() {
            int index = ondoIpc.getIndex();
            String wifiPwd = configInfro.wifiPassWord;
            String wifiSSID = configInfro.wifiName;
            int wifiMod = 3;
            int wifiEncrypt = configInfro.wifiencrypt;
            if (wifiEncrypt==-1)wifiEncrypt = 3;
            if ("".equals(wifiPwd)){
                wifiEncrypt = 1;
            }
            int sta = NetCore.NMSendCmd(index, 0x288,
                Commond.SET_WIFI_CMD_BODY(wifiEncrypt, wifiSSID, wifiPwd, wifiMod),
                Commond.SET_WIFI_CMD_BODY(wifiEncrypt, wifiSSID, wifiPwd, wifiMod).length());
            Utils.log(1, TAG, "send SET_WIFI_CMD:" + wifiSSID +"==="+ wifiEncrypt);
            if (sta < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "send wifi set fail");
            }
        }
    }
    /**
     * Keeps the UDP loop running; the listener sets it, and a match, final success, onStop and
     * onDestroy clear it.
     */
    boolean UDPBroadcast = false;
    /**
     * Set when the device's UDP packet arrives; message -1 reads it to finish quietly instead of
     * showing the alert.
     */
    boolean hasGotUDPBroadcast = false;
    /**
     * Volatile because the listener thread assigns the socket and onDestroy closes it from the
     * main thread.
     */
    private volatile DatagramSocket udpServer;
    Runnable getUDPBroadcast = new Runnable() {
        @Override
        public void run() {
            DatagramSocket server = null;
            try {
                byte[] buf = new byte[1024];
                // Binds port 6000; if the bind fails, the outer catch ends the thread without
                // entering the loop.
                server = new DatagramSocket(6000);
                udpServer = server;
                DatagramPacket dp = new DatagramPacket(buf, buf.length);
                UDPBroadcast = true;
                // receive() blocks, so clearing UDPBroadcast from elsewhere takes effect only
                // after the next packet arrives or onDestroy closes the socket.
                while (UDPBroadcast && !server.isClosed()) {
                    try {
                        server.receive(dp);
                        String info =
                            new String(dp.getData(), 0, dp.getLength(), "UTF-8");
                        Utils.log(1, TAG,
                            "address : " + dp.getAddress() +
                                ", port : " + dp.getPort() +
                                ", content : " + info);
                        // A payload containing the device id means the device has joined the home
                        // network; the loop stops and command 1 asks it to log in again.
                        if (info.contains(ondoIpc.getDeviceId())){
                            UDPBroadcast = false;
                            hasGotUDPBroadcast = true;
                            ondoIpc.setCmd(1);
                        }
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, " " + e.toString());
                        for (int i = 0; i < e.getStackTrace().length; i++) {
                            Utils.log(Log.INFO, TAG, " " + e.getStackTrace()[i]);
                        }
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                // Closes the socket on every exit path, including after onDestroy has already
                // closed it.
                if (server != null) {
                    server.close();
                    Utils.log(1, TAG, "==server.close()");
                }
            }
        }
    };
    /**
     * Polls once per second from i = num down to 0 while tocon holds. Every fifth i it checks the
     * status: 3 or 4 posts message -6 and returns, and anything else issues command 1. Starting at
     * 60 that is 13 checks (60, 55, ..., 0) over about 61 s.
     */
    private Runnable timeRunnable = new Runnable() {//倒计时
        @Override
        public void run() {

            int j = wait = num;
            int i = j;

            for (tocon = true; i >= 0 && tocon; ) {
                try {
                    ondoIpc.setHandlerActivity(handler);

                    if (i % 5 == 0) {
                        if (ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4) {
                            Message msg = new Message();
                            msg.what = -6;
                            handler.sendMessage(msg);
                            return;
                        } else {
                            ondoIpc.setCmd(1);
                            Utils.log(1, TAG, "----send CONNECT Command");
                        }
                    }
                    i--;
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Every 3 s asks the phone to rejoin formerwifi until the receiver or onStop clears
     * reloginsta. The check comes before the attempt, so i runs from 0 to 100, 101 attempts in
     * about 303 s, before it gives up.
     */
    Runnable relogin = new Runnable() {
        @Override
        public void run() {
            reloginsta = true;
            int i = 0;
            while (reloginsta) {
                if (i > 100) return;
                Utils.log(1, TAG, "----relogin");
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                wificonnect(formerwifi);
                i++;
            }
        }
    };

    /**
     * 扫描ipc
     */
    int wifialert = 1;
    /**
     * Starts a scan each call; on the first call only, it also enables Wi-Fi if it is off.
     */
    public void scanIPC() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        //打开wifi
        if (wifialert >= 1) {
            wifialert--;
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    /**
     * Drops scan results with duplicate names, then wraps each in a WifiBean marked unconnected
     * with its signal level; the sort runs after every add, so the list ends ordered by WifiBean's
     * own ordering.
     */
    public void sortScaResult() {
        List<ScanResult> results = WifiSupport.getWifiScanResult(this);
        results = WifiSupport.noSameName(results);
        realWifiList.clear();//先清空一下
        if (!CollectionUtils.isNullOrEmpty(results)) {
            for (int index = 0; index < results.size(); index++) {
                WifiBean wifiBean = new WifiBean();
                wifiBean.setWifiName(results.get(index).SSID);
                wifiBean.setState("未连接");
                wifiBean.setCapabilities(results.get(index).capabilities);
                wifiBean.setLevel(WifiSupport.getLevel(results.get(index).level) + "");
                realWifiList.add(wifiBean);
                Collections.sort(realWifiList);
            }
        }
    }

    /**
     * Returns false at the first permission not granted.
     */
    private boolean checkPermission() {
        for (String perm : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //请求权限
    private void requestPermission() {
        // Asks even when everything is already granted; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    //处理授权返回结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;
            //判断是否所有的权限都已经授予了
            //循环申请的权限
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                if (WifiSupport.isOpenWifi(this) && mHasPermission) {
                    sortScaResult();
                } else {
                    Toast.makeText(this, "WIFI处于关闭状态或权限获取失败1111", Toast.LENGTH_SHORT).show();
                }
            } else {
                mHasPermission = false;
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Matches whole capability strings only: null gives KeyMgmt.NONE, "WEP" gives 3, and "WPA-PSK"
     * or "WPA2-PSK" give 1. Anything else gives 0, so a bracketed scan value such as
     * "[WPA2-PSK-CCMP]" also gives 0.
     */
    private int getKeyMgmtType(String capabilities) {
        int type = WifiConfiguration.KeyMgmt.NONE;
        if (capabilities == null) {
            return type;
        } else {
            if ("WEP".equals(capabilities)) {
                return 3;
            } else if ("WPA-PSK".equals(capabilities)) {
                return 1;
            } else if ("WPA2-PSK".equals(capabilities)) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
