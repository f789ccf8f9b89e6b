/*
 * Shows and edits a camera's motion detection settings. On creation it takes the device entry from
 * MainActivity.deviceList at the intent's position, registers with EventBus and queries the device
 * through NetCore on a worker thread. Replies arrive as DeviceDetectionActivityEvent on the main
 * thread and fill the switches and the sensitivity bar. Confirming runs setThread, which sends the
 * enable flag, then the sensitivity, then motion follow, and the screen closes when a matching
 * reply arrives. The fields index, ipcInfo and swich are shared between the UI thread and both
 * worker threads.
 */
package com.talrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.bean.DeviceDetectionActivityEvent;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.Commond;
import com.talrezo.view.SwitchButton;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.log.AppLog;
import com.ndk.api.NetCore;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 移动侦测设置界面
 */
public class DeviceDetectionActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout all_setting;
    private Button cancelBtn;
    private Button ensureBtn;
    private ImageView motion_detection_seek_left_text;
    private ImageView motion_detection_seek_right_text;
    private RelativeLayout mRlDeviceDetectionSupport;
    private RelativeLayout mRlDeviceDetectionTime;
    private SeekBar motion_detection_seek;
    private SwitchButton mSbSupport;
    private SwitchButton mSbmotionfollow;
    /**
     * Fallback for the encryptCardable extra; it is never assigned, so it stays false.
     */
    boolean defaultEncryptCardable;
    private boolean encryptCardable;
    private Device device;
    /**
     * Taken from ipcInfo in initData and passed as the first argument to every NetCore send and
     * disconnect.
     */
    private int index;
    private DeviceInfo ipcInfo;
    /**
     * Index into MainActivity.deviceList; it is also forwarded to the record time screens.
     */
    private int position;
    /**
     * Enable state last sent by setThread, read when reply 580 arrives to decide whether to close;
     * starts true.
     */
    boolean swich = true;

    public DeviceDetectionActivity() {
        noLoginRequired();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detection);
        // Registered before initData and the query thread, so this subscriber is already in place
        // when the first reply event is posted; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initData();
        initView();
        initEvent();
        // Wrapping getThread in a plain Thread runs its run method on that new thread, so the
        // ThreadManager start override is not used on this path.
        new Thread(new getThread(this)).start();
    }

    /**
     * Must run after initView, because both layouts are still null until initView assigns them.
     */
    private void initEvent() {
        mRlDeviceDetectionSupport.setOnClickListener(this);
        mRlDeviceDetectionTime.setOnClickListener(this);
    }

    private void initView() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_title_center);
        textView.setText("移动侦测设置");
        textView.setVisibility(View.VISIBLE);
        this.mRlDeviceDetectionSupport = (RelativeLayout) findViewById(R.id.rl_device_detection_support);
        this.mRlDeviceDetectionTime = (RelativeLayout) findViewById(R.id.rl_device_detection_time);
        this.all_setting = (LinearLayout) findViewById(R.id.all_setting);
        this.mSbmotionfollow = (SwitchButton) findViewById(R.id.mSbmotionfollow);
        this.motion_detection_seek = (SeekBar) findViewById(R.id.motion_detection_seek);
        this.cancelBtn = (Button) findViewById(R.id.cancelBtn);
        this.ensureBtn = (Button) findViewById(R.id.ensureBtn);
        this.motion_detection_seek_left_text = (ImageView) findViewById(R.id.motion_detection_seek_left_text);
        this.motion_detection_seek_right_text = (ImageView) findViewById(R.id.motion_detection_seek_right_text);
        this.mSbSupport = (SwitchButton) findViewById(R.id.mSbSupport);
        // Toggling only shows or hides the settings block; nothing is sent to the device until the
        // confirm button is pressed.
        this.mSbSupport.setOnChangeListener(new SwitchButton.OnChangeListener() {
            public void onChange(SwitchButton sb, boolean state) {
                if (state) {
                    DeviceDetectionActivity.this.all_setting.setVisibility(View.VISIBLE);
                } else {
                    DeviceDetectionActivity.this.all_setting.setVisibility(View.GONE);
                }
            }
        });
        this.cancelBtn.setOnClickListener(this);
        this.ensureBtn.setOnClickListener(this);
        this.motion_detection_seek_left_text.setOnClickListener(this);
        this.motion_detection_seek_right_text.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        this.position = intent.getIntExtra("position", 0);
        // When the extra is absent, position falls back to 0 and the first device in the list is
        // edited.
        this.ipcInfo = MainActivity.deviceList.get(this.position);
        this.encryptCardable = intent.getBooleanExtra("encryptCardable", this.defaultEncryptCardable);
        this.ipcInfo.getDevicePic();
        this.ipcInfo.setHandlerActivity(MainActivity.getInstance().statushandler);
        this.index = this.ipcInfo.getIndex();
    }

    protected void onResume() {
        super.onResume();
        // Attached again on each return to the front, such as after coming back from a record time
        // screen started here.
        this.ipcInfo.setHandlerActivity(MainActivity.getInstance().statushandler);
        // Any status other than 3 or 4 closes the screen at once; otherwise the heartbeat thread
        // is started.
        if (this.ipcInfo.getStatus() == 3 || this.ipcInfo.getStatus() == 4) {
        	Utils.startHeartThread();
        } else {
            finish();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                finish();
                return;
            case R.id.ensureBtn:
                new setThread(this).start();
                return;
            case R.id.iv_title_left:
                finish();
                return;
            case R.id.motion_detection_seek_left_text:
                // SeekBar clamps setProgress to its range, so pressing left at 0 leaves the bar at
                // 0.
                this.motion_detection_seek.setProgress(this.motion_detection_seek.getProgress() - 1);
                return;
            case R.id.motion_detection_seek_right_text:
                this.motion_detection_seek.setProgress(this.motion_detection_seek.getProgress() + 1);
                return;
            case R.id.rl_device_detection_time:
                Intent in;
                // A capability array shorter than 9 entries is treated like entry 8 not being '1'.
                // Only a '1' at index 8 opens RecordTimeSet3Activity, and both targets get the
                // position and this screen's name.
                if (this.ipcInfo.getCapability_Hardware().length < 9) {
                    in = new Intent(this, RecordTimeSetActivity.class);
                    in.putExtra("position", this.position);
                    in.putExtra("activity", "DeviceDetectionActivity");
                    startActivity(in);
                } else if (this.ipcInfo.getCapability_Hardware()[8] == '1') {
                    in = new Intent(this, RecordTimeSet3Activity.class);
                    in.putExtra("position", this.position);
                    in.putExtra("activity", "DeviceDetectionActivity");
                    startActivity(in);
                } else {
                    in = new Intent(this, RecordTimeSetActivity.class);
                    in.putExtra("position", this.position);
                    in.putExtra("activity", "DeviceDetectionActivity");
                    startActivity(in);
                }
                return;
            default:
                return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void haveEventBus(DeviceDetectionActivityEvent event) {
        // Every reply carries its text in obj and its command id in what.
        String cmd_return_str = (String) event.getMsg().obj;
        int CMD_ID_RETURN = event.getMsg().what;
        ArrayList<String> temp;
        switch (CMD_ID_RETURN) {
            // Id 3 shows a network-disconnected toast and closes the screen.
            case 3:
                Toast.makeText(this, "网络断开", Toast.LENGTH_LONG).show();
                finish();
                return;
            // 582 is the id setThread uses for the sensitivity command. Any such reply reports
            // success and closes, so a save with detection enabled ends here.
            case 582:
                Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                AppLog.e("SET_MD_SCENE_CMD return");
                finish();
                return;
            case 578:
                int progress;
                temp = Commond.GET_CMD_RESULT(cmd_return_str, cmd_return_str.length());
                // short replies carry the motion-follow state, longer ones the motion detection settings
                if (cmd_return_str.length() <= 20) {
                    boolean blnMf = temp.get(0).equals("1");
                    this.mSbmotionfollow.setState(blnMf);
                    AppLog.e("移动跟踪:" + blnMf);
                    return;
                }
                // Field 0 is the enable flag and field 6 the sensitivity, which maps to four bar
                // steps: 90 or more gives 3, 80 to 89 gives 2, 70 to 79 gives 1, lower gives 0.
                // For example, 85 gives progress 2. When detection is off, the bar keeps its
                // current value.
                String varmd2 = temp.get(0);
                int varsense = Integer.parseInt(temp.get(6));
                if (varmd2.equals("1")) {
                    this.mSbSupport.setState(true);
                    this.all_setting.setVisibility(View.VISIBLE);
                    if (varsense >= 90) {
                        progress = 3;
                    } else if (varsense >= 80) {
                        progress = 2;
                    } else if (varsense >= 70) {
                        progress = 1;
                    } else {
                        progress = 0;
                    }
                    this.motion_detection_seek.setProgress(progress);
                    AppLog.e("移动侦测:" + varmd2 + "-progress:" + progress);
                } else {
                    this.all_setting.setVisibility(View.GONE);
                    this.mSbSupport.setState(false);
                }
                AppLog.e("motion_detection_layout has changed ");
                return;
            // The record and alarm replies are parsed, but the screen does not change.
            case 854:
                ArrayList<String> retData = Commond.GET_REC_MDREC_CMD_RESULT(cmd_return_str, cmd_return_str.length());
                String recordstate = retData.get(0);
                String recordtype = retData.get(1);
                return;
            // 580 is the id setThread uses for both the enable and the motion follow commands. The
            // screen closes here only after a save that turned detection off, since an enabling
            // save closes on 582 instead.
            case 580:
                if (!this.swich) {
                    Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                AppLog.e("SET_MD_CMD return 关 返回:" + this.swich);
                return;
            default:
                return;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends the queries one after another. A failed send disconnects index and logs, but the
     * remaining sends still go out.
     */
    class getThread extends Thread {
        private DeviceDetectionActivity deviceDetectionActivity;

        public getThread(DeviceDetectionActivity activity) {
            this.deviceDetectionActivity = activity;
        }

        /**
         * Hands the thread to ThreadManager instead of starting a thread of its own.
         */
        public void start() {
            ThreadManager.execute(this);
        }

        public void run() {
            if (NetCore.NMSendCmd(index, 578, Commond.GET_MD_CMD_BODY(), Commond.GET_MD_CMD_BODY().length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "get md cmd fail");
            }
            // Only sub type 1 is asked for motion follow. Its reply uses id 578 as well, and
            // haveEventBus tells the two apart by reply length.
            if (ipcInfo.getType_Sub() == 1) {
                if (NetCore.NMSendCmd(index, 578, Commond.GET_MF_CMD_BODY(), Commond.GET_MF_CMD_BODY().length()) < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "get mf cmd fail");
                }
            }
            // Types 1, 2 and 5 are queried only when hardware entry 8 is not '1' or the array has
            // fewer than 9 entries; types 3 and 4 are always queried.
            if (ipcInfo.getCapability_Hardware().length < 9 || ipcInfo.getCapability_Hardware()[8] != '1') {
                if (NetCore.NMSendCmd(index, 854, Commond.GET_REC_MDREC_CMD_BODY(1), Commond.GET_REC_MDREC_CMD_BODY(1).length()) < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "get email md cmd fail");
                }
                if (NetCore.NMSendCmd(index, 854, Commond.GET_REC_MDREC_CMD_BODY(2), Commond.GET_REC_MDREC_CMD_BODY(2).length()) < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "get snap md cmd fail");
                }
                if (NetCore.NMSendCmd(index, 854, Commond.GET_REC_MDREC_CMD_BODY(5), Commond.GET_REC_MDREC_CMD_BODY(5).length()) < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "get emailsnap md cmd fail");
                }
            }
            if (NetCore.NMSendCmd(index, 854, Commond.GET_REC_MDREC_CMD_BODY(3), Commond.GET_REC_MDREC_CMD_BODY(3).length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "get record cmd fail");
            }
            if (NetCore.NMSendCmd(index, 854, Commond.GET_REC_MDREC_CMD_BODY(4), Commond.GET_REC_MDREC_CMD_BODY(4).length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "get playaudio md cmd fail");
            }
        }
    }

    /**
     * Sends the save commands as a chain in which each step runs only if no earlier send returned
     * a negative result.
     */
    class setThread extends Thread {
        private DeviceDetectionActivity context;

        public setThread(DeviceDetectionActivity activity) {
            this.context = activity;
        }

        public void start() {
            ThreadManager.execute(this);
        }

        public void run() {
            Utils.log(1, TAG, "into AlertSetActivity.setThread.run");
            // Reads the switch on the worker thread and stores it in swich, so the 580 handler
            // knows what was saved. The same value is copied into ipcInfo.status_md_detect.
            swich = mSbSupport.getState();
            ipcInfo.status_md_detect = swich;
            if (NetCore.NMSendCmd(index, 580, Commond.SET_MD_CMD_BODY(swich), Commond.SET_MD_CMD_BODY(swich).length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "send set md cmd fail");
            } else if (swich && NetCore.NMSendCmd(index, 582, Commond.SET_MD_SCENE_CMD_BODY(3 - motion_detection_seek.getProgress()), Commond.SET_MD_SCENE_CMD_BODY(3 - motion_detection_seek.getProgress()).length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "send set md scene cmd fail");
            } else if (swich && ipcInfo.getType_Sub() == 1) {
                boolean blnMf = mSbmotionfollow.getState();
                if (NetCore.NMSendCmd(index, 580, Commond.SET_MF_CMD_BODY(blnMf), Commond.SET_MF_CMD_BODY(blnMf).length()) < 0) {
                    NetCore.NMDisConnect(index);
                }
            }
        }
    }
}
