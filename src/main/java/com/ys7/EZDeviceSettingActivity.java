/*
 * Shows and edits the settings of one camera, taken from MainActivity.deviceList at the index
 * passed in the position extra. onCreate registers for EventBus, binds the views, fills them from
 * that list entry and the local device table, then wires the clicks. Each settings row opens
 * another screen with the same position, so every screen reads the same list entry. The push
 * switch subscribes or unsubscribes notifications for the device serial and stores the choice in
 * the local table. A DeviceInfoChangeEvent refills the screen, and onDestroy unregisters from
 * EventBus to match the registration in onCreate.
 */
package com.ys7;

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

import com.sytalia.ContactSubscriberActivity;
import com.sytalia.DeviceEditActivity;
import com.sytalia.DeviceInfoChangeEvent;
import com.sytalia.DevicePwdActivity;
import com.talrezo.activity.NoticeTimeSetActivity;
import com.talrezo.activity.StorageSetActivity;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Manager;
import com.talrezo.utils.BitmapUtil;
import com.talrezo.utils.NoticeUtil;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 萤石的设备设置页面
 */
public class EZDeviceSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index into MainActivity.deviceList, passed unchanged to every child screen so that all of
     * them edit the same entry.
     */
    private int position;
    private ImageView mCameraImg;
    private DeviceInfo ipcInfo;
    private TextView mCameraID, mCameraName;
    private boolean encryptCardable;
    private RelativeLayout mRlDeviceLoginPwd, mRlDevicePwd, mRlDeviceSubscriber, mRlDeviceNotice,
            mRlDeviceDetection, mRlDeviceNoticeTime, mRlDeviceStorage, mRlDeviceVersionUpgrade, RldeviceRecordStatus;
    private int index;
    private SwitchButton mSbSupport;
    /**
     * First local database record that matches the current user and this device serial; initData
     * and setNoticePush refresh it, and it stays null when no record exists.
     */
    private Device device;

    boolean is;
    boolean swich = true;

    public EZDeviceSettingActivity() {
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezdevice_setting);
        // Registering here lets DeviceInfoChangeEvent posts reach helloEventBus; onDestroy undoes
        // it, otherwise the bus would keep a reference to the finished activity.
        EventBus.getDefault().register(this);
        // Order matters: initData writes into the views that initView looks up, and runs before
        // initEvent so the switch state is set before its listener exists.
        initView();
        initData();
        initEvent();
        TextUtils.isEmpty(ipcInfo.getDeviceId());
    }

    private void initEvent() {
        mRlDeviceLoginPwd.setOnClickListener(this);
        mRlDevicePwd.setOnClickListener(this);
        mRlDeviceSubscriber.setOnClickListener(this);
        mRlDeviceDetection.setOnClickListener(this);
        mRlDeviceNoticeTime.setOnClickListener(this);
        mRlDeviceStorage.setOnClickListener(this);
        mRlDeviceVersionUpgrade.setOnClickListener(this);
        RldeviceRecordStatus.setOnClickListener(this);
        // The listener is attached only after 200 ms, so the setChecked calls made by initData
        // during onCreate run with no listener and loading the stored state does not subscribe or
        // unsubscribe.
        mSbSupport.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSbSupport.setOnCheckedChangeListener(onCheckedChangeListener);
            }
        }, 200);
    }

    /**
     * Only the push switch is routed here, and setNoticePush receives its new checked state.
     */
    SwitchButton.OnCheckedChangeListener onCheckedChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            switch (view.getId()) {
                case R.id.mSbSupport:
                    setNoticePush(isChecked);
                    break;
            }
        }
    };

    private void initView() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText("设备设置");
        tvTitle.setVisibility(View.VISIBLE);
        mCameraImg = findViewById(R.id.cameraImg);
        mCameraID = findViewById(R.id.cameraID);
        mCameraName = findViewById(ezviz.ezopensdkcommon.R.id.cameraName);
        mRlDeviceLoginPwd = findViewById(R.id.rl_device_loginpwd);
        mRlDevicePwd = findViewById(R.id.rl_device_pwd);
        mRlDeviceSubscriber = findViewById(R.id.rl_device_subscriber);
        mRlDeviceNotice = findViewById(R.id.rl_device_notice);
        mSbSupport = findViewById(R.id.mSbSupport);
        mRlDeviceDetection = findViewById(R.id.rl_device_detection);
        mRlDeviceNoticeTime = findViewById(R.id.rl_device_notice_time);
        mRlDeviceStorage = findViewById(R.id.rl_device_storage);
        mRlDeviceVersionUpgrade = findViewById(R.id.rl_device_version_upgrade);
        RldeviceRecordStatus = findViewById(R.id.rl_device_record_status);

    }

    /**
     * Sends the remote subscribe or unsubscribe for the serial first, then mirrors the choice into
     * the local device table.
     */
    private void setNoticePush(boolean checked) {
        if (checked) {
            setPush(ipcInfo.getDeviceId());
        } else {
            disPush(ipcInfo.getDeviceId());
        }
        // The remote call has already run either way; the local flag is written only when a record
        // exists for this user and serial, so with no record the choice is not stored locally.
        List<Device> deviceList = DeviceDao.getInstance().getDevicesByDeviceSerial(coreManager.getSelf().getUserId(), ipcInfo.getDeviceId());
        if (deviceList != null && deviceList.size() > 0) {
            device = deviceList.get(0);
            DeviceDao.getInstance().updateDeviceSubsriberStatus(coreManager.getSelf().getUserId(), ipcInfo.getDeviceId(), checked);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra gives 0, the first entry; a position outside the list makes get throw
        // IndexOutOfBoundsException.
        position = intent.getIntExtra("position", 0);
        ipcInfo = MainActivity.deviceList.get(position);
        // The field is is never assigned, so a missing extra yields false.
        encryptCardable = intent.getBooleanExtra("encryptCardable", is);
        String fileName = ipcInfo.getDevicePic();
        index = ipcInfo.getIndex();
        // The thumbnail comes from Manager.Path_pic plus the device's picture name and is decoded
        // with the arguments 500 and 375; a missing or zero-length file leaves the layout's
        // default image.
        File file = new File(Manager.Path_pic + File.separator + fileName);
        if (file.exists() && file.length() > 0) {
            mCameraImg.setImageBitmap(
                    BitmapUtil.decodeBitmap(this, Manager.Path_pic
                            + File.separator + fileName, 500, 375));
        }

        mCameraID.setText(ipcInfo.getDeviceId());
        // equals is called on the name, so the name must be non-null; an empty name shows the 未命名
        // placeholder.
        if (!ipcInfo.getDeviceName().equals("")) {
            mCameraName.setText(ipcInfo.getDeviceName());
        } else {
            mCameraName.setText("未命名");
        }
        // Owners see the subscriber, detection, upgrade and record-status rows, and other users
        // see none of them. The storage and device-password rows are hidden in both branches, and
        // the notice and login-password rows keep the visibility set in the layout.
        if (ipcInfo.isIfOwner()) {
            mRlDeviceSubscriber.setVisibility(View.VISIBLE);
            mRlDeviceDetection.setVisibility(View.VISIBLE);
            mRlDeviceStorage.setVisibility(View.GONE);
            mRlDeviceVersionUpgrade.setVisibility(View.VISIBLE);
            RldeviceRecordStatus.setVisibility(View.VISIBLE);
            mRlDevicePwd.setVisibility(View.GONE);
        } else {
            mRlDeviceSubscriber.setVisibility(View.GONE);
            mRlDevicePwd.setVisibility(View.GONE);
            mRlDeviceDetection.setVisibility(View.GONE);
            mRlDeviceStorage.setVisibility(View.GONE);
            RldeviceRecordStatus.setVisibility(View.GONE);
            mRlDeviceVersionUpgrade.setVisibility(View.GONE);
        }

        // The switch shows the stored ifPush flag of the first matching record; with no record the
        // switch keeps its current state.
        List<Device> deviceList = DeviceDao.getInstance().getDevicesByDeviceSerial(coreManager.getSelf().getUserId(), ipcInfo.getDeviceId());
        if (deviceList != null && deviceList.size() > 0) {
            device = deviceList.get(0);
            if (device.isIfPush()) {
                mSbSupport.setChecked(true);
            } else {
                mSbSupport.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each row opens its screen with position, and the title-bar back arrow finishes the
        // activity.
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.rl_device_notice_time:
                toSetNoticeTimeActivity();
                break;
            case R.id.rl_device_detection:
                toDeviceDetectionActivity();
                break;
            case R.id.rl_device_subscriber:
                toDeviceSubscriber();
                break;
            case R.id.rl_device_loginpwd:
                toDeviceEditActivity();
                break;
            case R.id.rl_device_pwd:
                toDevicePwdActivity();
                break;
            case R.id.rl_device_storage:
                toStorageSetActivity();
                break;
            case R.id.rl_device_version_upgrade:
                toVersionUpgradeActivit();
                break;
            case R.id.rl_device_record_status:
                toSetDeviceRecordStatusActivity();
                break;

        }
    }

    private void toSetDeviceRecordStatusActivity() {
        Intent intent = new Intent(this, EZDeviceRecordStatusActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void toSetNoticeTimeActivity() {
        Intent intent = new Intent(this, NoticeTimeSetActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void toDeviceDetectionActivity() {
        Intent intent = new Intent(this, EZDeviceDetectionActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void toDeviceSubscriber() {
        Intent intent = new Intent(this, ContactSubscriberActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Unlike the intent-based helpers, these two go through the target's static start method,
     * passing the same position.
     */
    private void toDeviceEditActivity() {
        DeviceEditActivity.start(mContext, position);
    }

    private void toDevicePwdActivity() {
        DevicePwdActivity.start(mContext, position);

    }

    private void toStorageSetActivity() {
        Intent intent = new Intent(this, StorageSetActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void toVersionUpgradeActivit() {
        Intent intent = new Intent(this, EZDeviceVersionUpgradeActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }


    /**
     * Shows the success toast only for messages whose what is 580 while swich is false; any
     * exception, including a failed cast of obj to String, is logged and swallowed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                String str = (String) msg.obj;
                if (msg.what == 580 && !swich) {

                    Toast.makeText(EZDeviceSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Log.d(TAG,  " " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(DeviceInfoChangeEvent deviceInfoChangeEvent) {
        mSbSupport.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both helpers get the NoticeUtil instance for this context and serial and pass the shared
     * NoticeUtil.DPS_token.
     */
    private void setPush(String deviceSerial) {
        NoticeUtil.getInstance(mContext, deviceSerial).WiPN_Subscribe(deviceSerial, NoticeUtil.DPS_token);
    }

    private void disPush(String deviceSerial) {
        NoticeUtil.getInstance(mContext, deviceSerial).WiPN_UnSubscribe(deviceSerial, NoticeUtil.DPS_token);
    }
}
