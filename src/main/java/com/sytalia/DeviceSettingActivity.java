/*
 * Shows a settings screen for one camera, taken from MainActivity.deviceList at the intent's
 * "position" extra, and lets the user switch alarm push notifications for it on or off. onCreate
 * looks up the views, then initData fills the header and shows the owner-only rows, then initEvent
 * attaches click handlers and, 200 ms later, the switch listener. Toggling the switch goes through
 * setNoticePush, which calls the NoticeUtil push helper and the server subscribe or unsubscribe
 * endpoint, then updates the stored Device row for the current user. Each row opens another screen
 * and passes the same position, so that screen reads the same list entry. A DeviceInfoChangeEvent
 * from EventBus reruns initData after 300 ms.
 */
package com.sytalia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.activity.DeviceDetectionActivity;
import com.talrezo.activity.DeviceVersionUpgradeActivity;
import com.talrezo.activity.NoticeTimeSetActivity;
import com.talrezo.activity.StorageSetActivity;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.UpdateTokenBean;
import com.talrezo.camera.utils.Manager;
import com.talrezo.utils.BitmapUtil;
import com.talrezo.utils.CmdUtil;
import com.talrezo.utils.NoticeUtil;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.suke.widget.SwitchButton;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSettingActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout mRlDeviceLoginPwd, mRlDevicePwd,
            mRlDeviceSubscriber, mRlDeviceDetection, mRlDeviceNoticeTime,
            mRlDeviceStorage, mRlDeviceVersionUpgrade, mRlDeviceNotice;
    private ImageView mCameraImg;
    private TextView mCameraID, mCameraName;
    /**
     * Index into MainActivity.deviceList; it is forwarded as the "position" extra to every
     * sub-screen opened from onClick.
     */
    private int position;
    private String device_name;
    private String device_id;
    private String device_login_pwd;
    /**
     * Entry at position in MainActivity.deviceList, read again each time initData runs.
     */
    private DeviceInfo ipcInfo;
    private boolean encryptCardable;
    private int index;
    boolean is;
    private SwitchButton mSbSupport;
    /**
     * First stored Device row matching the current user and this device id; it stays unset when
     * the DAO returns no rows.
     */
    private Device device;
    boolean swich = true;
    public DeviceSettingActivity() {
        this.noLoginRequired();
    }

    /**
     * Reacts only to the mSbSupport switch. initEvent attaches it 200 ms late, so the setChecked
     * call made during the first initData run happens before the listener exists.
     */
    SwitchButton.OnCheckedChangeListener onCheckedChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            if (view.getId() == R.id.mSbSupport) {
                setNoticePush(isChecked);
            }
        }
    };

    /**
     * The cast to String runs before the switch, so a non-String obj is caught and logged. Only
     * what == 580 is handled, and it shows the success toast only while swich is false.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                String str = (String) msg.obj;
                switch (msg.what) {
                    case 580: {
                        if(!swich){
                            Toast.makeText(DeviceSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();

                        }
                        break;
                    }

                    default:
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, " " + e.getMessage());
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        // Registered here and unregistered in onDestroy, so helloEventBus receives events only
        // between those two points.
        EventBus.getDefault().register(this);
        // initView must run first, because initData writes into the views it looks up and
        // initEvent attaches listeners to them.
        initView();
        initData();
        initEvent();

        if(TextUtils.isEmpty(ipcInfo.deviceId)){

        }

    }

    private void initEvent() {
        mRlDeviceLoginPwd.setOnClickListener(this);
        mRlDevicePwd.setOnClickListener(this);
        mRlDeviceSubscriber.setOnClickListener(this);
        mRlDeviceDetection.setOnClickListener(this);
        mRlDeviceNoticeTime.setOnClickListener(this);
        mRlDeviceStorage.setOnClickListener(this);
        mRlDeviceVersionUpgrade.setOnClickListener(this);
        // The switch listener is attached only after this delay, when the initial checked state
        // has already been set.
        mSbSupport.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSbSupport.setOnCheckedChangeListener(onCheckedChangeListener);
            }
        }, 200);
    }

    /**
     * 初始化基本视图
     */
    private void initView() {
        getSupportActionBar().hide();
        /* 设置返回事件 */
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("设备设置");
        tvTitle.setVisibility(View.VISIBLE);

        mCameraImg = (ImageView) findViewById(R.id.cameraImg);
        mCameraID = (TextView) findViewById(R.id.cameraID);
        mCameraName = (TextView) findViewById(ezviz.ezopensdkcommon.R.id.cameraName);

        mRlDeviceLoginPwd = (RelativeLayout) findViewById(R.id.rl_device_loginpwd);
        mRlDevicePwd = (RelativeLayout) findViewById(R.id.rl_device_pwd);
        mRlDeviceSubscriber = (RelativeLayout) findViewById(R.id.rl_device_subscriber);
        mRlDeviceNotice = (RelativeLayout) findViewById(R.id.rl_device_notice);
        mSbSupport = (SwitchButton) findViewById(R.id.mSbSupport);

        mRlDeviceDetection = (RelativeLayout) findViewById(R.id.rl_device_detection);
        mRlDeviceNoticeTime = (RelativeLayout) findViewById(R.id.rl_device_notice_time);
        mRlDeviceStorage = (RelativeLayout) findViewById(R.id.rl_device_storage);
        mRlDeviceVersionUpgrade = (RelativeLayout) findViewById(R.id.rl_device_version_upgrade);
    }

    /**
     * Checked subscribes through both NoticeUtil (setPush) and the server; unchecked undoes both.
     * The stored push flag is updated only when a matching Device row exists. With no row, nothing
     * is saved, and the next initData leaves the switch as it is.
     */
    private void setNoticePush(boolean checkState) {
        if (checkState) {
            setPush(ipcInfo.getDeviceId());
            subscribeWarning(ipcInfo.getDeviceId());
        } else {
            disPush(ipcInfo.getDeviceId());
            unsubscribeWarning(ipcInfo.getDeviceId());
        }
        List<Device> devicesByDeviceSerial =
                DeviceDao.getInstance()
                .getDevicesByDeviceSerial(coreManager.getSelf().getUserId(), ipcInfo.getDeviceId());
        if (devicesByDeviceSerial != null && devicesByDeviceSerial.size() > 0) {
            device = devicesByDeviceSerial.get(0);
            DeviceDao.getInstance().updateDeviceSubsriberStatus(coreManager.getSelf().getUserId(), ipcInfo.getDeviceId(), checkState);
        }
    }

    /**
     * A missing "position" extra defaults to 0, so MainActivity.deviceList must already hold that
     * index. helloEventBus can rerun this method, which refreshes every header field, visibility
     * and the switch.
     */
    private void initData() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        ipcInfo = MainActivity.deviceList.get(position);
        // The default is the field is, which stays false unless it is assigned.
        encryptCardable = intent.getBooleanExtra("encryptCardable", is);
        String device_pic = ipcInfo.getDevicePic();
        index = ipcInfo.getIndex();
        // The thumbnail is decoded only when a non-empty file with the getDevicePic name exists
        // under Manager.Path_pic, passing 500 and 375 to BitmapUtil. Otherwise the image set by
        // the layout stays.
        File locFile = new File(Manager.Path_pic+File.separator+device_pic);
        if (locFile.exists() && locFile.length() > 0) {
            mCameraImg.setImageBitmap(BitmapUtil.decodeBitmap(this, Manager.Path_pic+File.separator+device_pic,500, 375));
        }
        mCameraID.setText(ipcInfo.getDeviceId());
        // An empty device name shows the "未命名" placeholder instead.
        if (!ipcInfo.getDeviceName().equals("")) {
            mCameraName.setText(ipcInfo.getDeviceName());
        } else {
            mCameraName.setText("未命名");
        }
        // These rows are shown only to owners, and the device password row also needs status 3 or
        // 4. The login password, notice time and notice rows are not touched here, so they keep
        // their layout visibility.
        if (ipcInfo.isIfOwner()) {
            mRlDeviceSubscriber.setVisibility(View.VISIBLE);
            mRlDeviceDetection.setVisibility(View.VISIBLE);
            mRlDeviceStorage.setVisibility(View.VISIBLE);
            mRlDeviceVersionUpgrade.setVisibility(View.VISIBLE);
            if (ipcInfo.getStatus() == 3 || ipcInfo.getStatus() == 4) {
                mRlDevicePwd.setVisibility(View.VISIBLE);
            } else {
                mRlDevicePwd.setVisibility(View.GONE);
            }

        } else {
            mRlDeviceSubscriber.setVisibility(View.GONE);
            mRlDevicePwd.setVisibility(View.GONE);
            mRlDeviceDetection.setVisibility(View.GONE);
            mRlDeviceStorage.setVisibility(View.GONE);
            mRlDeviceVersionUpgrade.setVisibility(View.GONE);
        }

        // Restores the switch from the stored push flag. When the flag is on, the server
        // subscription is sent again on every run of this method.
        List<Device> devicesByDeviceSerial = DeviceDao.getInstance().getDevicesByDeviceSerial(coreManager.getSelf().getUserId(), ipcInfo.getDeviceId());
        if (devicesByDeviceSerial != null && devicesByDeviceSerial.size() > 0) {
            device = devicesByDeviceSerial.get(0);
            if (device.isIfPush()) {
                mSbSupport.setChecked(true);
                subscribeWarning(ipcInfo.getDeviceId());

            } else {
                mSbSupport.setChecked(false);

            }
        }
    }

    /**
     * Sends a GET to SUBSCRIBEWARNING with the user's access token and the device id. Result code
     * 1 only logs; any other code toasts the server's message; a network error closes this screen.
     */
    private void subscribeWarning(String deviceId) {
        Map<String, String> params = new HashMap();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("deviceId", deviceId);

        HttpUtils.get().url(coreManager.getConfig().SUBSCRIBEWARNING)
                .params(params).build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == 1) {
                            AppLog.e("EEEEE ");
                        } else {
                            ToastUtils.showToast(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        finish();
                    }
                });

    }

    /**
     * Mirrors subscribeWarning against UNSUBSCRIBEWARNING: a non-1 code toasts the server message,
     * and a network error logs and closes the screen.
     */
    private void unsubscribeWarning(String deviceId) {
        Map<String, String> params = new HashMap();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("deviceId", deviceId);

        HttpUtils.get().url(coreManager.getConfig().UNSUBSCRIBEWARNING)
                .params(params).build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == 1) {
                            AppLog.e("EEEEE ");
                        } else {
                            ToastUtils.showToast(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEE " + e.getMessage());
                        finish();
                    }
                });

    }

    /**
     * The back arrow closes the screen. The other rows open their sub-screens, each keyed by
     * position.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.rl_device_detection:
                toDeviceDetectionActivity();
                break;
            case R.id.rl_device_loginpwd:
                toDeviceEditActivity();
                break;
            case R.id.rl_device_notice_time:
                toSetNoticeTimeActivity();
                break;
            case R.id.rl_device_pwd:
                toDevicePwdActivity();
                break;
            case R.id.rl_device_storage:
                toStorageSetActivity();
                break;
            case R.id.rl_device_subscriber:
                toDeviceSubscriber();
                break;
            case R.id.rl_device_version_upgrade:
                toVersionUpgradeActivit();
                break;
            default:
                break;
        }
    }

    private void toSetNoticeTimeActivity() {
        Intent intentTime = new Intent(this, NoticeTimeSetActivity.class);
        intentTime.putExtra("position", position);
        startActivity(intentTime);
    }

    private void toDeviceDetectionActivity() {
        Intent intentDetection = new Intent(this, DeviceDetectionActivity.class);
        intentDetection.putExtra("position", position);
        startActivity(intentDetection);
    }

    private void toDeviceSubscriber() {
        Intent intentSubscriber = new Intent(this, ContactSubscriberActivity.class);
        intentSubscriber.putExtra("position", position);
        startActivity(intentSubscriber);
    }

    private void toDeviceEditActivity() {
        DeviceEditActivity.start(mContext, position);
    }

    private void toDevicePwdActivity() {
        DevicePwdActivity.start(mContext, position);
    }

    private void toStorageSetActivity() {
        Intent intentStorage = new Intent(this, StorageSetActivity.class);
        intentStorage.putExtra("position", position);
        startActivity(intentStorage);
    }

    private void toVersionUpgradeActivit() {
        Intent intent = new Intent(this, DeviceVersionUpgradeActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Runs on the main thread. It queues initData 300 ms later on the switch's view, which rereads
     * the list entry at position and the stored Device row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(DeviceInfoChangeEvent message) {
        mSbSupport.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceSettingActivity.this.initData();
            }
        }, 300);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gets the NoticeUtil instance for this serial and subscribes it with the shared
     * NoticeUtil.DPS_token; disPush below unsubscribes the same way.
     */
    private void setPush(String sn) {
        NoticeUtil noticeUtil = NoticeUtil.getInstance(mContext, sn);
        noticeUtil.WiPN_Subscribe(sn, NoticeUtil.DPS_token);
    }

    private void disPush(String sn) {
        NoticeUtil noticeUtil = NoticeUtil.getInstance(mContext, sn);
        noticeUtil.WiPN_UnSubscribe(sn, NoticeUtil.DPS_token);
    }

    /**
     * Requests a token from UPDATETOKEN, sending the device id as "did". Only result code 1 with
     * non-null data goes on to toUpgradeToken, which receives the index field rather than the id.
     */
    private void updateToken(String deviceId) {
        Map<String, String> params = new HashMap();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("did", deviceId);
        AppLog.e("EEEE " + deviceId);
        HttpUtils.get().url(coreManager.getConfig().UPDATETOKEN)
                .params(params).build()
                .execute(new BaseCallback<UpdateTokenBean>(UpdateTokenBean.class) {
                    @Override
                    public void onResponse(ObjectResult<UpdateTokenBean> result) {
                        if (result.getResultCode() == 1 && result.getResultDate() != null) {
                            AppLog.e("EEEE " + result.getResultDate());
                            toUpgradeToken(index, result.getResultDate());

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEE " + e.getMessage());

                    }
                });

    }

    /**
     * Builds the CmdUtil alarm-token command on a ThreadManager worker thread and logs the result.
     */
    private void toUpgradeToken(int deviceId, String token) {
        ThreadManager.execute(() -> {
            AppLog.e("EEEEE " + CmdUtil.CMD_SET_ALARMTOKEN_BODY(deviceId, token));
        });
    }

}
