/*
 * Second step of camera setup: it collects the Wi-Fi name and password the camera should join,
 * checks them and passes them on to the third step. On resume it reads the phone's current
 * connection to pre-fill the SSID and record its encryption type in the shared ConfigInfro. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, follows Wi-Fi on/off,
 * connection and scan events. Scan results are rebuilt into realWifiList, with the connected
 * network moved to the front. Location permissions are requested first, and scanning only runs
 * once they are granted and Wi-Fi is on.
 */
package com.talrezo.activity;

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
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.bean.ConfigInfro;
import com.talrezo.bean.WifiBean;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.CollectionUtils;
import com.talrezo.utils.WifiSupport;
import com.talrezo.view.CommonPopupWindow;
import com.briretia.weichat.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 该页面属于配置的第二步。 查找wifi信息
 */
public class ConfigCamStepTwoActivity extends Activity
{

    private Button btn_next;
    private EditText wifiPwd_text;
    private EditText wifiName_text;
    private CheckBox pwdeye;
    private TextView tv_towifiset;
    private TextView tv_tip;
    /**
     * Security classes returned by getSecurity; getEncrypt maps NONE, WEP and PSK to the
     * ConfigInfro codes 1, 2 and 3, and EAP to none of them.
     */
    final int SECURITY_NONE = 0;
    final int SECURITY_WEP = 1;
    final int SECURITY_PSK = 2;
    final int SECURITY_EAP = 3;
    private CommonPopupWindow window;
    private RecyclerView recyWifiList;
    private WifiBroadcastReceiver wifiReceiver;
    //添加储存定位权限的数组。
    private static final String[] NEEDED_PERMISSIONS =
        new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Request code matched in onRequestPermissionsResult so only this activity's own request is
     * handled there.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Set only from the permission result; scanning from initRecycler requires it to be true.
     */
    private boolean mHasPermission;
    /**
     * Scanned networks as WifiBean items, cleared and refilled by sortScaResult and reordered by
     * wifiListSet; the receiver also updates the state text of each item.
     */
    private List<WifiBean> realWifiList = new ArrayList<>();
    
    /**
     * Assigned on every onResume, before any other use in this class.
     */
    private WifiManager wifiMgr;
    
    /**
     * Setup data carried between steps; stays null when the launching intent has no "configInfro"
     * extra.
     */
    private ConfigInfro configInfro;
    private static String TAG = "ConfigCamStepTwoActivity";
    
    /**
     * Last connection kind seen by the receiver: 0 before any event, 1 connected, 2 connecting;
     * wifiListChange reuses it when it re-marks the list.
     */
    private int connectType = 0;
    private CommonPopupWindow.LayoutGravity layoutGravity;
    
    public static void launch(Context context, ConfigInfro configInfro)
    {
        // The extra key must match the one read in getConfigInfro, or the next screen gets no
        // setup data.
        Intent intent = new Intent(context, ConfigCamStepTwoActivity.class);
        intent.putExtra("configInfro", configInfro);
        context.startActivity(intent);
        
    }
    
    private void getConfigInfro()
    {
        // Read as Serializable and cast, so the extra must hold a ConfigInfro instance.
        Serializable configInfroSerializable = getIntent().getSerializableExtra("configInfro");
        if (configInfroSerializable != null)
        {
            configInfro = (ConfigInfro)configInfroSerializable;
        }
        else
        {
            Utils.log(Log.INFO, TAG, "==serializable is null");
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_cam_step_two);
        // The request is asynchronous: the answer arrives later in onRequestPermissionsResult, so
        // nothing here waits for it.
        requestPermission();
        getConfigInfro();
        findViews();
        setListeners();
        
        //注册wifi广播接收器
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // wifi状态变化的广播
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); // 监听网络变化
        wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered with the activity context and paired with unregisterReceiver in onDestroy;
        // the receiver touches realWifiList and the views, so it must not outlive the activity.
        ConfigCamStepTwoActivity.this.registerReceiver(wifiReceiver, wifiFilter);
        Utils.log(Log.INFO, TAG, "onCreate out");
    }
    
    private void initRecycler()
    {
        //判断手机wifi是否开启， 还有权限授权是成功的情况下。
        if (WifiSupport.isOpenWifi(ConfigCamStepTwoActivity.this) && mHasPermission)
        {
            sortScaResult();
        }
        else
        {
            Utils.log(Log.INFO, TAG, "WIFI处于关闭状态或权限获取失败22222");
        }
    }
    
    private void findViews()
    {
        wifiName_text = (EditText)findViewById(R.id.wifiName_text);
        wifiPwd_text = (EditText)findViewById(R.id.wifiPwd_text);
        
        tv_tip = (TextView)findViewById(R.id.tv_tip);
        tv_towifiset = (TextView)findViewById(R.id.tv_towifiset);
        pwdeye = (CheckBox)findViewById(R.id.pwdeye);
        btn_next = (Button)findViewById(R.id.btn_next);
    }
    
    private void setListeners()
    {
        tv_towifiset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the system Wi-Fi settings; on return, onResume re-reads the connection and
                // refreshes the name field.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        tv_towifiset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        btn_next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String wifiName = wifiName_text.getText().toString();
                String wifiPassword = wifiPwd_text.getText().toString();
                
                // Both fields must pass; otherwise the password is tested for the 1–7 character
                // case first, so an invalid name combined with a short password shows the "too
                // short" message.
                if (checkWifiName(wifiName) && checkWifiPWD(wifiPassword))
                {
                    configInfro.wifiName = wifiName;
                    configInfro.wifiPassWord = wifiPassword;
                    configInfro.isSupportAP = checkisApMode();
                    configInfro.isSupportAP = true;
                    // The filled ConfigInfro is passed on by the third step's launcher; this
                    // activity stays on the back stack.
                    ConfigCamStepThreeActivity.launch(ConfigCamStepTwoActivity.this, configInfro);
                }
                else if (checkWifiPWDIsShort(wifiPassword))
                {
                    showToastPassWordShort();
                }
                else
                {
                    showToasPassWordillegal();
                }
            }
        });
        
        pwdeye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                if (b)
                {
                    // Checked means plain text; unchecked masks the password.
                    wifiPwd_text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else
                {
                    wifiPwd_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // Setting the check here fires the listener above, so the password starts out visible.
        pwdeye.setChecked(true);
    }
    
    private void initWifiManagerAndSetWifi()
    {
        // Taken from the application context so the manager is not tied to this activity.
        wifiMgr = (WifiManager)ConfigCamStepTwoActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiMgr.isWifiEnabled())
        {
            // Turning Wi-Fi on is started off the main thread; the finished switch is reported as
            // WIFI_STATE_ENABLED, and the receiver then rebuilds the scan list.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    wifiMgr.setWifiEnabled(true);
                }
            }).start();
        }
        
        // getSSID returns the name wrapped in double quotes, or "<unknown ssid>" when it is not
        // available.
        String curSSSID = this.wifiMgr.getConnectionInfo().getSSID();
        getEncrypt(wifiMgr);
        // Strips the surrounding quotes: "\"Home\"" (6 chars) becomes "Home". The length test
        // needs at least one character between the quotes.
        if (!curSSSID.equals("<unknown ssid>") && curSSSID.length() > 3)
        {
            curSSSID = curSSSID.substring(1, curSSSID.length() - 1);
            wifiName_text.setText(curSSSID);
            wifiName_text.setFocusable(true);
        }
        else
        {
            // Fallback to the extra info last recorded by the receiver on a CONNECTED event,
            // trimmed the same way.
            if (wifiname != null && !wifiname.equals("<unknown ssid>") && wifiname.length() > 3)
            {
                String cachedName = wifiname.substring(1, wifiname.length() - 1);
                wifiName_text.setText(cachedName);
                wifiName_text.setFocusable(true);
            }
            
        }
    }
    
    private void getEncrypt(WifiManager mainWifi)
    {
        // The current connection is matched against saved networks to find which security its
        // configuration uses.
        WifiInfo currectFi = mainWifi.getConnectionInfo();
        Utils.log(1, TAG, "当前wifi:" + currectFi.toString());
        
        List<WifiConfiguration> loGWifiInfos = mainWifi.getConfiguredNetworks(); // 查看以前配置好的网络wifiConfig
        // wifi关闭时没有已配置的网络列表
        if (loGWifiInfos == null)
        {
            return;
        }
        // A saved network matches only when both its quote-free SSID and its networkId equal the
        // current connection's, so same-named entries with other ids are skipped.
        for (WifiConfiguration wifiConfig : loGWifiInfos)
        {
            // 得到所有已经连接过的wifi
            try
            {
                String sSID = wifiConfig.SSID;
                String loGWifiSSID = "";
                if (sSID != null)
                {
                    loGWifiSSID = sSID.replace("\"", "");
                }
                
                String sSIDCurrect = currectFi.getSSID();
                String loGWifiSSIDCurrect = "";
                if (sSIDCurrect != null)
                {
                    loGWifiSSIDCurrect = sSIDCurrect.replace("\"", "");
                }
                if (loGWifiSSIDCurrect.equals(loGWifiSSID) && currectFi.getNetworkId() == wifiConfig.networkId)
                {
                    // EAP gives no case below, so wifiencrypt keeps its earlier value for
                    // enterprise networks.
                    if (configInfro != null)
                    {
                        switch (getSecurity(wifiConfig))
                        {
                            case SECURITY_NONE:
                                configInfro.wifiencrypt = 1;// 开放型
                                break;
                            case SECURITY_PSK:
                                configInfro.wifiencrypt = 3;// PSK
                                break;
                            case SECURITY_WEP:
                                configInfro.wifiencrypt = 2;// WEP
                                break;
                        }
                    }
                    Utils.log(1,
                        TAG,
                        "ssid:" + loGWifiSSID + "--" + "加密:" + getSecurity(wifiConfig));
                }
            }
            catch (Exception e)
            {
                Utils.log(Log.INFO, TAG, " " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The order of the tests decides the result: a configuration allowing WPA_PSK counts as PSK
     * even if EAP is also set. WEP is chosen only when neither applies and the first WEP key slot
     * is filled; otherwise it is open.
     */
    int getSecurity(WifiConfiguration config)
    {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
        {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
            || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
        {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }
    
    // 检查wifi账号 密码合法化
    private boolean checkWifiName(String wifiName)
    {
        // The 80 limit is on the URL-encoded form, so non-ASCII names are counted as longer: a
        // Chinese character encodes to nine characters ("%" plus two hex digits per UTF-8 byte),
        // so eight fit (72) and nine (81) do not.
        String encodeName = Uri.encode(wifiName);
        if (wifiName.length() > 0 && encodeName.length() <= 80)
        {
            return true;
        }
        return false;
    }
    
    //密码非必填，但是要么为空 要么不小于8位。
    private boolean checkWifiPWD(String wifiPWD)
    {
        String encodeName = Uri.encode(wifiPWD);
        // Example: "" passes, "abc" fails as too short, "abcdefgh" passes, and any password whose
        // encoded form exceeds 80 characters fails.
        if ((wifiPWD.length() == 0 || wifiPWD.length() >= 8) && encodeName.length() <= 80)
        {
            return true;
        }
        return false;
    }
    
    //判断密码是否过短
    private boolean checkWifiPWDIsShort(String wifiPWD)
    {
        // Separates the 1–7 character case from other failures so the click handler can show a
        // more specific message.
        if (wifiPWD.length() > 0 && wifiPWD.length() < 8)
        {
            return true;
        }
        return false;
    }
    
    //密码长度太短就抛出提示。 
    private void showToastPassWordShort()
    {
        Toast.makeText(ConfigCamStepTwoActivity.this, "密码长度过短", Toast.LENGTH_SHORT).show();
    }
    
    private void showToasPassWordillegal()
    {
        Toast.makeText(ConfigCamStepTwoActivity.this, "wifi名或密码长度不符合要求", Toast.LENGTH_SHORT)
            .show();
    }
    
    
    // 判断当前的wifi是不是ap模式的
    private boolean checkisApMode()
    {
        // Reads the name currently typed in the field, not the connected SSID, and only tests two
        // fixed name prefixes.
        String wifiName = wifiName_text.getText().toString();
        if (wifiName != null && (wifiName.startsWith("G7P2") || wifiName.startsWith("K3P1")))
        {
            return true;
        }
        return false;
    }
    
    private boolean checkPermission()
    {
        // Stops at the first permission not granted; true only when every listed location
        // permission is held.
        for (String permission : NEEDED_PERMISSIONS)
        {
            if (ActivityCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so the name field tracks
        // network changes made while the screen was hidden.
        initWifiManagerAndSetWifi();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ConfigCamStepTwoActivity.this.unregisterReceiver(wifiReceiver);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    public void wifiListSet(String ConnectWifiName, int ConnectType)
    {
        // The new bean replaces the matched item, so its state text is the only field that differs
        // from the scanned entry.
        WifiBean sign = new WifiBean();
        // Nothing to mark before a scan has filled the list.
        if (CollectionUtils.isNullOrEmpty(realWifiList))
        {
            return;
        }
        // Every item is reset first so only one entry ends up with a connected or connecting
        // state.
        for (int i = 0; i < realWifiList.size(); i++)
        {
            realWifiList.get(i).setState("未连接");
        }
        // Sorting uses WifiBean's natural order and happens before the match so the connected
        // item's index is taken from the sorted list.
        Collections.sort(realWifiList);
        int connectItem = -1;
        for (int i = 0; i < realWifiList.size(); i++)
        {
            WifiBean item = realWifiList.get(i);
            // ConnectWifiName must be in the quoted form that getSSID returns; the -1 check keeps
            // only the first matching entry when names repeat.
            if (connectItem == -1 && ("\"" + item.getWifiName() + "\"").equals(ConnectWifiName))
            {
                sign.setLevel(item.getLevel());
                sign.setWifiName(item.getWifiName());
                sign.setCapabilities(item.getCapabilities());
                // Type 1 is shown as connected; any other value, including the initial 0, is shown
                // as connecting.
                if (ConnectType == 1)
                {
                    sign.setState("已连接");
                }
                else
                {
                    sign.setState("正在连接");
                }
                connectItem = i;
            }
        }
        if (connectItem != -1)
        {
            // Remove before inserting at index 0, so the connectItem index still points at the
            // matched entry.
            realWifiList.remove(connectItem);
            realWifiList.add(0, sign);
        }
    }
    
    public class WifiBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
                {// 这个监听wifi的打开与关闭，与wifi的连接无关
                    // Reads the new on/off state; only the ENABLED case does more than log,
                    // rebuilding the scan list.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    switch (wifiState)
                    {
                        case WifiManager.WIFI_STATE_DISABLED:
                            Utils.log(1, TAG, "已经关闭");
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            Utils.log(1, TAG, "正在关闭");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            Utils.log(1, TAG, "已经打开");
                            sortScaResult();
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            Utils.log(1, TAG, "正在打开");
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            Utils.log(1, TAG, "未知状态");
                            break;
                    }
                }
                else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
                { // 这个监听wifi的连接状态即是否连上了一个有效无线路由
                    // The extra is cast to NetworkInfo directly; a missing extra leads to an
                    // exception that the catch below logs.
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    NetworkInfo networkInfo = (NetworkInfo)parcelableExtra;
                    
                    Utils.log(1, TAG, "--NetworkInfo--" + networkInfo.toString());
                    
                    if (NetworkInfo.State.DISCONNECTED == networkInfo.getState())
                    {
                        Utils.log(1, TAG, "wifi没连接上");
                        // On disconnect all list items lose their connected mark, but their order
                        // is left as is.
                        for (int i = 0; i < realWifiList.size(); i++)
                        {
                            realWifiList.get(i).setState("未连接");
                        }
                    }
                    
                    else if (NetworkInfo.State.CONNECTED == networkInfo.getState())
                    {
                        Utils.log(1, TAG, "wifi连接上了XXXXX");
                        
                        // The extra info is stored for initWifiManagerAndSetWifi to fall back on
                        // when getSSID cannot supply a name.
                        wifiname = networkInfo.getExtraInfo();
                        // 获取当前wifi名称
                        WifiInfo info = WifiSupport.getConnectedWifiInfo(ConfigCamStepTwoActivity.this);
                        // The type is stored before marking so later scan refreshes in
                        // wifiListChange keep the same state.
                        connectType = 1;
                        wifiListSet(info.getSSID(), connectType);
                    }
                    else if (NetworkInfo.State.CONNECTING == networkInfo.getState())
                    {
                        Utils.log(1, TAG, "wifi正在连接");
                        WifiInfo info = WifiSupport.getConnectedWifiInfo(ConfigCamStepTwoActivity.this);
                        connectType = 2;
                        wifiListSet(info.getSSID(), connectType);
                    }
                }
                else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()))
                { //获取网络列表
                    Utils.log(1, TAG, "网络列表变化了");
                    // New scan results rebuild the list and then re-apply the connected marker.
                    wifiListChange();
                }
            }
            catch (Exception e)
            {
                // Any error in handling a broadcast is logged with every stack frame instead of
                // reaching the system.
                Utils.log(Log.INFO, TAG, " " + e.toString());
                for (int i = 0; i < e.getStackTrace().length; i++)
                {
                    Utils.log(Log.INFO, TAG, " " + e.getStackTrace()[i]);
                }
                e.printStackTrace();
            }
        }
    }
    
    private void requestPermission()
    {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }
    
    public void sortScaResult()
    {
        try
        {
            // Duplicate SSIDs are merged by noSameName before building the list, so each name
            // appears once.
            List<ScanResult> scanList = WifiSupport.getWifiScanResult(ConfigCamStepTwoActivity.this);
            scanList = WifiSupport.noSameName(scanList);
            
            // Cleared before the null check, so an empty or failed scan leaves an empty list.
            realWifiList.clear();
            if (!CollectionUtils.isNullOrEmpty(scanList))
            {
                for (int i = 0; i < scanList.size(); i++)
                {
                    WifiBean sign = new WifiBean();
                    sign.setWifiName(scanList.get(i).SSID);
                    sign.setState("未连接");
                    sign.setCapabilities(scanList.get(i).capabilities);
                    // The raw signal strength is turned into a level by WifiSupport and stored as
                    // text.
                    String level = WifiSupport.getLevel(scanList.get(i).level) + "";
                    sign.setLevel(level);
                    realWifiList.add(sign);
                    // Sorting after each add keeps the list ordered at every step; the final order
                    // is the same as one sort at the end.
                    Collections.sort(realWifiList);
                }
            }
        }
        catch (Exception e)
        {
            Utils.log(Log.INFO, TAG, " " + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++)
            {
                Utils.log(Log.INFO, TAG, " " + e.getStackTrace()[i]);
            }
            e.printStackTrace();
        }
    }
    
    public void wifiListChange()
    {
        sortScaResult();
        // A null connection info skips marking, leaving all items marked as not connected.
        WifiInfo info = WifiSupport.getConnectedWifiInfo(ConfigCamStepTwoActivity.this);
        if (info != null)
        {
            wifiListSet(info.getSSID(), connectType);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            boolean isAllGranted = true;
            // Stops at the first denied permission. An empty results array leaves isAllGranted
            // true, so mHasPermission becomes true.
            for (int grantResult : grantResults)
            {
                if (grantResult != PackageManager.PERMISSION_GRANTED)
                {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted)
            {
                mHasPermission = true;
                // 如果手机wift开着。
                if (WifiSupport.isOpenWifi(ConfigCamStepTwoActivity.this) && mHasPermission)
                {
                    // initRecycler repeats these checks and then fills the list from the current
                    // scan results.
                    initRecycler();
                }
            }
            else
            {
                mHasPermission = false;
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Connection extra info recorded by the receiver, null until a CONNECTED broadcast has been
     * received.
     */
    private String wifiname = null;
    
}
