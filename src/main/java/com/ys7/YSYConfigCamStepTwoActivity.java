/*
 * Second setup screen for a camera that joins Wi-Fi through EZOpenSDK: it takes the device record
 * passed in by launch, fills in the SSID the phone is on, checks the typed name and password, then
 * starts smart Wi-Fi configuration for the device serial. onCreate asks for location permission,
 * reads the intent extra and registers WifiBroadcastReceiver. onDestroy unregisters that receiver.
 * The receiver, the permission result and onResume share the fields realWifiList, connectType and
 * wifiname. realWifiList is rebuilt from scan results, and the network the phone is on or joining
 * is moved to its head. SDK progress arrives through mEZStartConfigWifiCallback, which stops
 * configuration once the device reports it is registered.
 */
package com.ys7;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.util.LogUtil;
import com.talrezo.bean.WifiBean;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.CollectionUtils;
import com.talrezo.utils.WifiSupport;
import com.talrezo.view.CommonPopupWindow;
import com.briretia.weichat.R;
import com.briretia.weichat.util.ToastUtils;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZOpenSDKListener;
import com.ys7.bean.YsyDeviceInfoBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YSYConfigCamStepTwoActivity extends Activity {

    private static String TAG = "ConfigCamStepTwoActivity";
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Both location permissions are requested together, and the scan list is only built when every
     * one is granted.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private Button btn_next;
    private EditText wifiName_text;
    private EditText wifiPwd_text;
    private TextView tv_tip, tv_towifiset;
    private CheckBox pwdeye;
    private WifiManager wifiMgr;
    private CommonPopupWindow window;
    private CommonPopupWindow.LayoutGravity layoutGravity;
    private YsyDeviceInfoBean configInfro;


    /**
     * Codes returned by getSecurity; getEncrypt maps the first three to configInfro.wifiencrypt
     * values 1, 2 and 3.
     */
    final int SECURITY_NONE = 0;
    final int SECURITY_WEP = 1;
    final int SECURITY_PSK = 2;
    final int SECURITY_EAP = 3;
    /**
     * Scan results shown as WifiBean rows; rebuilt by sortScaResult and reordered by wifiListSet,
     * both from the receiver callbacks on the main thread.
     */
    private List<WifiBean> realWifiList = new ArrayList();
    private RecyclerView recyWifiList;
    /**
     * 1 after a CONNECTED broadcast, 2 after CONNECTING; wifiListChange reuses the last value when
     * a new scan arrives.
     */
    private int connectType = 0;
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * Extra info of the last CONNECTED broadcast, kept as a fallback SSID for
     * initWifiManagerAndSetWifi when the live connection info has no usable name.
     */
    private String wifiname = null;
    private boolean mHasPermission;

    private String deviceSerial;

    /**
     * Entry point for this screen; the bean must be Serializable because it travels as the
     * "configInfro" extra read back in getConfigInfro.
     */
    public static void launch(Context context, YsyDeviceInfoBean info) {
        Intent intent = new Intent(context, YSYConfigCamStepTwoActivity.class);
        intent.putExtra("configInfro", info);
        context.startActivity(intent);
    }

    /**
     * Sets configInfro and deviceSerial from the intent; if the extra is absent both stay null and
     * only a log line records it, so the Next button and toConnectWifi depend on the screen having
     * been opened through launch.
     */
    private void getConfigInfro() {
        Serializable serializable = getIntent().getSerializableExtra("configInfro");
        if (serializable != null) {
            configInfro = (YsyDeviceInfoBean) serializable;
            deviceSerial = configInfro.getmSerialNoStr();
        } else {
            Utils.log(4, TAG, "==serializable is null");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ysy_config_cam_step_two);
        // The permission request is asynchronous, so the list is not built here;
        // onRequestPermissionsResult does that once the user answers.
        requestPermission();
        getConfigInfro();
        findViews();
        setListeners();

        // Registered here and unregistered in onDestroy, so wifi state, connection and scan
        // broadcasts update realWifiList for the whole life of the activity.
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, filter);
        Utils.log(4, TAG, "onCreate out");

    }


    /**
     * WIFI已打开且已获得定位权限时，刷新扫描到的wifi列表
     */
    private void initRecycler() {

        if (WifiSupport.isOpenWifi(this) && mHasPermission) {

            sortScaResult();
        } else {
            Utils.log(4, TAG, "WIFI处于关闭状态或权限获取失败22222");
        }

    }

    private void findViews() {
        wifiName_text = (EditText) findViewById(R.id.wifiName_text);
        wifiPwd_text = (EditText) findViewById(R.id.wifiPwd_text);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_towifiset = (TextView) findViewById(R.id.tv_towifiset);
        pwdeye = (CheckBox) findViewById(R.id.pwdeye);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    private void setListeners() {
        tv_towifiset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        // Sets the underline flag on this view's paint so the settings link looks like a link.
        tv_towifiset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String wifiName = wifiName_text.getText().toString();
                String wifiPassWord = wifiPwd_text.getText().toString();
                // The name must be non-empty and the password empty or at least 8 characters, both
                // at most 80 characters once URI-encoded; if either check fails, a short non-empty
                // password gets its own toast and every other failure gets the general one.
                if (checkWifiName(wifiName) && checkWifiPWD(wifiPassWord)) {

                    configInfro.wifiName = wifiName;
                    configInfro.wifiPassWord = wifiPassWord;
                    configInfro.isSupportAP = checkisApMode();
                    configInfro.isSupportAP = true;
                    // Uses the values just stored in configInfro, so they must be assigned before
                    // this call.
                    toConnectWifi();

                } else if (checkWifiPWDIsShort(wifiPassWord)) {
                    showToastPassWordShort();
                } else {

                    showToasPassWordillegal();
                }

            }
        });
        pwdeye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码

                    wifiPwd_text.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());

                } else {
                    //否则隐藏密码
                    wifiPwd_text.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());

                }

            }
        });
        // Starting checked means the password field first shows plain text through
        // HideReturnsTransformationMethod.
        pwdeye.setChecked(true);

    }

    private void toConnectWifi() {

        LogUtil.e("ysy开始配网");
        // Smart mode sends the SSID and password for the device identified by deviceSerial;
        // progress comes back through mEZStartConfigWifiCallback.
        EZOpenSDK.getInstance().startConfigWifi(this, deviceSerial, configInfro.wifiName, configInfro.wifiPassWord, EZConstants.EZWiFiConfigMode.EZWiFiConfigSmart, mEZStartConfigWifiCallback);
    }

    EZOpenSDKListener.EZStartConfigWifiCallback mEZStartConfigWifiCallback = new EZOpenSDKListener.EZStartConfigWifiCallback() {
        @Override
        public void onStartConfigWifiCallback(final String deviceSerial, final EZConstants.EZWifiConfigStatus status) {


            // Posts to the UI thread so the toast runs on the main thread whatever thread the SDK
            // calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("ysy配网回调：" + status);
                    if (status == EZConstants.EZWifiConfigStatus.DEVICE_WIFI_CONNECTING) {


                    } else if (status == EZConstants.EZWifiConfigStatus.DEVICE_WIFI_CONNECTED) {
                        ToastUtils.showToast("设备wifi连接成功");


                    } else if (status == EZConstants.EZWifiConfigStatus.DEVICE_PLATFORM_REGISTED) {

                        // Once the device reports it is registered with the platform,
                        // configuration is stopped, which ends the callbacks for this attempt.
                        EZOpenSDK.getInstance().stopConfigWiFi();
                    }
                }
            });


        }
    };


    /**
     * Runs from onResume, so the SSID field is refilled each time the user comes back, for example
     * from the Wi-Fi settings screen.
     */
    private void initWifiManagerAndSetWifi() {
        wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.isWifiEnabled() == false) {
            // setWifiEnabled is called off the main thread; the WIFI_STATE_ENABLED broadcast that
            // follows triggers the list rebuild in the receiver.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wifiMgr.setWifiEnabled(true);
                }
            }).start();
        }

        // getSSID returns the name wrapped in double quotes, or "<unknown ssid>" when it cannot be
        // read.
        String wifiname = wifiMgr.getConnectionInfo().getSSID();
        getEncrypt(wifiMgr);
        // Strips the surrounding quotes: "\"Home\"" has length 6, and substring(1, 5) gives Home.
        if (!wifiname.equals("<unknown ssid>") && wifiname.length() > 3) {
            wifiname = wifiname.substring(1, wifiname.length() - 1);
            wifiName_text.setText(wifiname);//显示WIFI名
            wifiName_text.setFocusable(true);//获焦点
        } else {
            // Falls back to the name saved from the last CONNECTED broadcast, with the same quote
            // stripping.
            if (this.wifiname != null && !this.wifiname.equals("<unknown ssid>") && this.wifiname.length() > 3) {
                String shownName = this.wifiname.substring(1, this.wifiname.length() - 1);
                wifiName_text.setText(shownName);//显示WIFI名
                wifiName_text.setFocusable(true);//获焦点
            }

        }
    }

    /**
     * Finds the saved configuration whose unquoted SSID and network id both match the current
     * connection and records its security type in configInfro; an EAP match leaves wifiencrypt as
     * it was.
     */
    private void getEncrypt(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Utils.log(1, TAG, "当前wifi:" + wifiInfo.toString());
        List<WifiConfiguration> configurations =
                wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks may return null, for example when Wi-Fi is off, so the method then
        // records nothing.
        if (configurations == null)
            return;
        Utils.log(1, TAG, "size:" + configurations.size());
        for (WifiConfiguration configuration : configurations) {
            // Each configuration is tried on its own, so an exception is logged and the loop moves
            // on to the next one.
            try {
                String ssid = "";
                if (configuration.SSID != null)
                    ssid = configuration.SSID.replace("\"", "");
                String wssid = "";
                if (wifiInfo.getSSID() != null)
                    wssid = wifiInfo.getSSID().replace("\"", "");
                if (wssid.equals(ssid)) {
                    if (wifiInfo.getNetworkId() == configuration.networkId) {
                        if (configInfro != null) {
                            switch (getSecurity(configuration)) {
                                case SECURITY_NONE:
                                    configInfro.wifiencrypt = 1;
                                    break;
                                case SECURITY_WEP:
                                    configInfro.wifiencrypt = 2;
                                    break;
                                case SECURITY_PSK:
                                    configInfro.wifiencrypt = 3;
                                    break;
                            }
                        }
                        Utils.log(1, TAG, "ssid:" + ssid + "--加密:" + getSecurity(configuration));
                    }
                }
            } catch (Exception e) {

                Utils.log(4, TAG, " " + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * The order of checks matters: WPA-PSK wins over EAP, and WEP is only inferred when no
     * key-management bit matched and the first WEP key slot is set.
     */
    int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
            return SECURITY_PSK;
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
            return SECURITY_EAP;
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    private boolean checkWifiName(String name) {

        // The length limit is applied to the URI-encoded form, so non-ASCII characters and spaces
        // count more than once: "My Wifi" becomes "My%20Wifi", which is 9 characters.
        String name1 = Uri.encode(name);
        if (name.length() > 0 && name1.length() <= 80) {
            return true;
        }

        return false;
    }

    private boolean checkWifiPWD(String pwd) {
        String pwd1 = Uri.encode(pwd);
        // An empty password is accepted for open networks; otherwise at least 8 characters are
        // required, with the same 80-character encoded limit as the name.
        if ((pwd.length() == 0 || pwd.length() >= 8) && pwd1.length() <= 80) {
            return true;
        }

        return false;
    }

    /**
     * Only used after checkWifiPWD fails, to choose the "too short" toast over the general one.
     */
    private boolean checkWifiPWDIsShort(String pwd) {

        if (pwd.length() > 0 && pwd.length() < 8) {
            return true;
        }

        return false;
    }

    private void showToastPassWordShort() {
        //密码少于八位
        Toast.makeText(this, "密码长度过短", Toast.LENGTH_SHORT).show();
    }

    private void showToasPassWordillegal() {

        Toast.makeText(this, "wifi名或密码长度不符合要求", Toast.LENGTH_SHORT).show();
    }


    /**
     * True only when the typed SSID starts with one of the two fixed prefixes.
     */
    private boolean checkisApMode() {
        String wifiName = wifiName_text.getText().toString();
        if (wifiName != null && (wifiName.startsWith("G7P2") || wifiName.startsWith("K3P1"))) {
            return true;
        }
        return false;
    }


    private boolean checkPermission() {
        for (String permission : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        initWifiManagerAndSetWifi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resets every row to the not-connected label, sorts with WifiBean's own ordering, then moves
     * the first row whose quoted name equals name to index 0 as a new bean with the connected
     * label when connectType is 1 and the connecting label otherwise.
     */
    public void wifiListSet(String name, int connectType) {

        WifiBean chooseWifiBean = new WifiBean();

        // Nothing to mark before the first scan fills the list.
        if (CollectionUtils.isNullOrEmpty(realWifiList)) {
            return;
        }
        for (int j = 0; j < realWifiList.size(); j++) {
            realWifiList.get(j).setState("未连接");
        }
        Collections.sort(realWifiList);
        int chooseWifiPosition = -1;
        for (int discoverPosition = 0; discoverPosition < realWifiList.size(); discoverPosition++) {
            WifiBean discoverWifiBean = realWifiList.get(discoverPosition);
            // name comes from WifiInfo.getSSID, which is quoted, so the scanned name is wrapped in
            // quotes before comparing; the chooseWifiPosition check keeps only the first match.
            if (chooseWifiPosition == -1 && ("\"" + discoverWifiBean.getWifiName() + "\"").equals(name)) {
                chooseWifiBean.setLevel(discoverWifiBean.getLevel());
                chooseWifiBean.setWifiName(discoverWifiBean.getWifiName());
                chooseWifiBean.setCapabilities(discoverWifiBean.getCapabilities());
                chooseWifiPosition = discoverPosition;

                if (connectType == 1) {

                    chooseWifiBean.setState("已连接");
                } else {
                    chooseWifiBean.setState("正在连接");
                }
            }
        }
        // When no scanned row matches, for example a hidden network, the list keeps the sorted
        // order with no row marked.
        if (chooseWifiPosition != -1) {
            realWifiList.remove(chooseWifiPosition);
            realWifiList.add(0, chooseWifiBean);
        }

    }

    /**
     * Inner class so it can update realWifiList, connectType and wifiname of the activity that
     * registered it.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                    // Default 0 is WIFI_STATE_DISABLING, so a missing extra only produces the
                    // "closing" log.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED: {
                            Utils.log(1, TAG, "已经关闭");
                            break;
                        }
                        case WifiManager.WIFI_STATE_DISABLING: {
                            Utils.log(1, TAG, "正在关闭");
                            break;
                        }
                        case WifiManager.WIFI_STATE_ENABLED: {
                            Utils.log(1, TAG, "已经打开");
                            // When Wi-Fi is back on, the list is rebuilt from the scan results.
                            sortScaResult();
                            break;
                        }
                        case WifiManager.WIFI_STATE_ENABLING: {
                            Utils.log(1, TAG, "正在打开");
                            break;
                        }
                        case WifiManager.WIFI_STATE_UNKNOWN: {
                            Utils.log(1, TAG, "未知状态");
                            break;
                        }

                    }

                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                    Utils.log(1, TAG, "--NetworkInfo--" + networkInfo.toString());
                    // On disconnect every row is reset to the not-connected label without
                    // re-sorting.
                    if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {//wifi没连接上
                        Utils.log(1, TAG, "wifi没连接上");
                        for (int i = 0; i < realWifiList.size(); i++) {
                            realWifiList.get(i).setState("未连接");
                        }

                    } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {//wifi连接上了

                        Utils.log(1, TAG, "wifi连接上了XXXXX");
                        // The extra info is stored for later use as the fallback SSID in
                        // initWifiManagerAndSetWifi.
                        wifiname = networkInfo.getExtraInfo();
                        // wifiListSet receives the quoted SSID of the current connection, which it
                        // compares with quoted scan names.
                        WifiInfo wifiInfo = WifiSupport.getConnectedWifiInfo(YSYConfigCamStepTwoActivity.this);
                        connectType = 1;
                        wifiListSet(wifiInfo.getSSID(), connectType);


                    } else if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {//wifi正在连接
                        Utils.log(1, TAG, "wifi正在连接");
                        WifiInfo wifiInfo = WifiSupport.getConnectedWifiInfo(YSYConfigCamStepTwoActivity.this);
                        connectType = 2;
                        wifiListSet(wifiInfo.getSSID(), connectType);

                    }


                } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {

                    Utils.log(1, TAG, "网络列表变化了");
                    // A new scan rebuilds the list and reapplies the last connectType to the
                    // current network.
                    wifiListChange();

                }
            } catch (Exception e) {
                // Any exception in handling is logged with each stack frame, so a bad broadcast
                // does not crash the activity.
                Utils.log(4, TAG, " " + e.toString());
                for (int i = 0; i < e.getStackTrace().length; i++) {
                    Utils.log(4, TAG, " " + e.getStackTrace()[i]);
                }
                e.printStackTrace();
            }


        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /**
     * Clears and refills realWifiList from the scan results after WifiSupport.noSameName, storing
     * each SSID, its capabilities and the signal level from WifiSupport.getLevel as a string; rows
     * then carry the not-connected label until wifiListSet runs.
     */
    public void sortScaResult() {

        try {

            List<ScanResult> wifiScanList = WifiSupport.getWifiScanResult(this);
            List<ScanResult> resultList = WifiSupport.noSameName(wifiScanList);

            // Cleared before filling, so an exception partway through leaves only the rows added
            // so far.
            realWifiList.clear();

            if (!CollectionUtils.isNullOrEmpty(resultList)) {
                for (int i = 0; i < resultList.size(); i++) {
                    WifiBean discoverWifiBean = new WifiBean();
                    discoverWifiBean.setWifiName(resultList.get(i).SSID);//wifi名
                    discoverWifiBean.setState("未连接");
                    discoverWifiBean.setCapabilities(resultList.get(i).capabilities);//加密方式
                    discoverWifiBean.setLevel("" + WifiSupport.getLevel(resultList.get(i).level));//信号等级
                    realWifiList.add(discoverWifiBean);
                    // The list is sorted again after each add, so it is ordered whenever the loop
                    // ends.
                    Collections.sort(realWifiList);
                }
            }
        } catch (Exception e) {

            Utils.log(4, TAG, " " + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
            }
            e.printStackTrace();
        }
    }

    /**
     * Rebuilding first resets every row's state, so the current network has to be marked again
     * afterwards.
     */
    public void wifiListChange() {

        sortScaResult();
        WifiInfo wifiInfo = WifiSupport.getConnectedWifiInfo(this);

        if (wifiInfo != null) {

            wifiListSet(wifiInfo.getSSID(), connectType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean hasPermission = true;
            // Any denied permission sets the flag false and stops the loop.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission) {
                mHasPermission = true;
                // The list is only built when Wi-Fi is already on; otherwise the
                // WIFI_STATE_ENABLED broadcast builds it later.
                if (WifiSupport.isOpenWifi(this) && mHasPermission) {

                    /**
                     * 扫描到wifi，显示wifi列表
                     */
                    initRecycler();

                }
            } else {
                // Without permission the flag stays false, so initRecycler will not fill the list.
                mHasPermission = false;
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
