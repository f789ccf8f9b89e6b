/*
 * Plays a camera's live stream on a TextureView and adds recording, screenshots, press-to-talk,
 * definition switching, image flip and pan/tilt control. onCreate takes a device from
 * MainActivity.deviceList using the "position" extra and queries its video mode and flip state on
 * a worker thread. When the texture surface becomes available, RtspPlayThread stops any old
 * PlayThread under the shared lock, builds a new one on that surface and sends the video request.
 * Codes posted over EventBus reach haveEventBus on the main thread and drive reconnects, automatic
 * definition changes, toasts and talk state. mPlayer, device, the lock and the volatile flags are
 * shared between the main thread and pool threads; onStop tears playback down and sends a stop
 * command, and onResume restarts it while the surface still exists.
 */
package com.talrezo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Engine.nsEngine.WebRtcNS;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.SytaliaEvent;
import com.talrezo.audio.TalkMic;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.DeviceInfoPlayActivityEvent;
import com.talrezo.camera.utils.Manager;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.CmdUtil;
import com.talrezo.utils.Commond;
import com.talrezo.view.CircleViewByImage;
import com.talrezo.view.MyAlertDialog;
import com.talrezo.view.PlayThread;
import com.briretia.common.thread.RealtimeThreadManager;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.Reporter;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.DensitySize;
import com.briretia.weichat.util.DensityUtil;
import com.briretia.weichat.util.NetWorkStateReceiver;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.view.DefinitionPopupWindow;
import com.briretia.weichat.view.MergerStatus;
import com.ndk.api.NetCore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 播放监控视频的界面activity
 */
public class DeviceInfoPlayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each new PlayThread gets a fresh Surface wrapped around this view's SurfaceTexture; the
     * listener set in findview starts playback when the texture appears and stops it when the
     * texture is destroyed.
     */
    TextureView tv_video;
    ImageView btn_focus;
    CircleViewByImage direction;
    RelativeLayout direction_rl;
    ImageView screenshot, player_iv,play_camera_image;
    CheckBox playback, picture_recording;
    TextView definition;
    ImageView swith_iv, speaker;
    private TextView tvTitle, tv_title_right;
    TextView tv_record_time;
    /**
     * Only released and cleared in pauseViedo, and only when it is non-null.
     */
    private PowerManager.WakeLock mWakeLock;
    private ImageView ivTitleLeft;
    private AnimationDrawable animation;
    private ImageView pg_speeker;
    /**
     * Read from the "did" extra in onCreate and carried across activity recreation through
     * onSaveInstanceState and onRestoreInstanceState.
     */
    String did;
    RelativeLayout.LayoutParams layoutParams;
    private SoundPool soundPool;
    Button up, down, left, right;
    /**
     * Set in init from capability characters 4 and 3 of the device. When both are true the
     * direction pad is hidden in every layout path.
     */
    boolean isNotLevel, isNotVertical;
    /**
     * getScreenShot uses a strict greater-than test against this value, so it refuses a request
     * only after more than five writes are counted in flight.
     */
    final int ScreenShotMAX = 5;
    /**
     * Copy of device.getIndex(), passed as the first argument to NetCore.NMSendCmd by the
     * direction callback, setThread and setAttention. It is set in init and refreshed each time
     * RtspPlayThread runs.
     */
    int index = -1;
    private int playnum;
    AudioManager audioManager;
    /**
     * The user's listening choice, flipped by changeVoice. recoveryVoice and the delayed task in
     * RtspChangeThread apply it again after a talk or a player rebuild.
     */
    boolean speakerOn = false;
    LinearLayout control_lay;
    /**
     * Definition picked in the popup. The popup labels map 1, 2 and 3 to 超清, 高清 and 标清, and the
     * value is sent in VIDEO_REQ_CMD_BODY. It starts at 2.
     */
    int mode = 2;
    private MyOrientationDetector mOrientationDetector;
    RelativeLayout rl;
    String TAG = "DeviceInfoPlayActivity";
    RelativeLayout play_speeker_out_rl;
    /**
     * Volatile because the texture callbacks write it on the main thread while startvideo and
     * changeDefinition use it to decide whether a play or change thread may start.
     */
    private volatile boolean bSurfaceOk;
    boolean disappearstatus = true;
    /**
     * getFirstI is set by event 129 and cleared by closeclick, and event 2180 needs it before it
     * hides the preview image. Event 3 sets wait, and event -6 consumes it to reconnect.
     * RtspPlayThread clears isAutoChange after starting a player, so the next automatic definition
     * message only sets it again and causes no switch.
     */
    boolean getFirstI = false, wait = false, isAutoChange = true;
    int playmode = 0;
    /**
     * playflip swaps the direction codes sent by the pad. The talk button's touch listener ignores
     * touches while speakable is false, and openclick sets it back to true.
     */
    boolean playflip = false, GetBytesInit = true, speakable = true, voiceable = false;
    int micIndext = 1;
    /**
     * Time of the last preset request; setAttention ignores clicks that come within 2000 ms of it.
     */
    long attentionPeriod = 0;
    /**
     * Raised and lowered by the scrennshot runnables on pool threads and read by getScreenShot on
     * the main thread.
     */
    int ScreenShotcount = 0;

    RelativeLayout focus_rl, playback_rl;

    /**
     * These flags share their names with the inner thread classes and act as entry guards: a run
     * goes ahead only when its flag is false and sets it to true first. The play flag is cleared
     * at the end only when the video request is sent without error; the -6 reconnect path clears
     * it before calling startvideo.
     */
    volatile boolean RtspPlayThread = false, RtspChangeThread = false;

    /**
     * Start time of the last talk press. A new press within 500 ms of it skips the mic start.
     */
    long period = 0;

    /**
     * Serialises the stop-join-replace sequence on mPlayer between RtspPlayThread and
     * RtspChangeThread, so two pool threads never build players at the same moment.
     */
    private Lock lock;
    /**
     * Entry taken from MainActivity.deviceList in init. It is volatile because pool threads read
     * its index, status and live type.
     */
    volatile DeviceInfo device;

    WebRtcNS webRtcNS;
    NetWorkStateReceiver netWorkStateReceiver;

    /**
     * Current decode thread. Every place that replaces or drops it first calls
     * setThreadLive(false) and stopRecord, then joins it.
     */
    private PlayThread mPlayer = null;

    private ImageView play_speeker_out;   //功放
    /**
     * Created on the first press of the talk button and kept for later presses; closeMic stops it
     * and sets it to null.
     */
    private TalkMic talk_mic;

    /**
     * Sent to MainActivity's statushandler whenever RtspPlayThread rebuilds the player or an
     * automatic definition change is accepted.
     */
    public static final int CHANGE_VIDEO = 1;
    MergerStatus mergerStatus;
    DefinitionPopupWindow mMessagePopupWindow;

    ConnectivityManager cm;

    /**
     * Dispatches on msg.what on the main thread. Any exception from a case is caught and logged,
     * which ends that event without closing the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void haveEventBus(DeviceInfoPlayActivityEvent event) {
        try {
            switch (event.getMsg().what) {
                case -10: //画面刷新
                    // Hands the existing player a new Surface over the current texture. Nothing
                    // happens if there is no texture yet or no player.
                    SurfaceTexture sur = tv_video.getSurfaceTexture();
                    if(sur != null){
                        Surface mSurface = new Surface(sur);
                        if (mPlayer != null) {
                            mPlayer.setSurface(mSurface);
                        }
                    }
                    break;
                case -6: //登录状态，进行发送连接指令
                    Utils.log(1, TAG, "收到登录状态 准备发送直播请求");
                    // Acts only after event 3 has set wait. It forces live type 2 and clears the
                    // play guard so startvideo can launch a new RtspPlayThread. Devices whose type
                    // is below 1 also have talk closed.
                    if (wait) {
                        device.setImageLiveType(2);
                        Utils.log(1, TAG, "自动重连请求");
                        RtspPlayThread = false;
                        startvideo("chonglian");
                        if (device.getDeviceType() < 1) {
                            closeMic();
                        }
                        wait = false;
                    }
                    break;
                case -5: //菜单延时消失
                    Utils.log(0, TAG, "菜单延时消失时间响应");
                    break;
                case -4: //截图
                    Toast.makeText(DeviceInfoPlayActivity.this, "截图成功！", Toast.LENGTH_SHORT).show();
                    soundPool.play(1, 1, 1, 0, 0, 1);
                    Utils.log(1, TAG, "截图响应");
                    break;
                case -3: //网络断开
                    Toast.makeText(DeviceInfoPlayActivity.this, "网络断开，请稍后重试！", Toast.LENGTH_LONG).show();
                    // A new main-thread Handler runs back 1000 ms later, so the activity stays up
                    // while the long toast is on screen.
                    new Handler().postDelayed(() -> back(), 1000);
                    break;
                case -1:
                    GetBytesInit = false;
                    break;
                case 130: //直播错误码
                    switch (event.getMsg().arg1) {
                        case 1://直播用户过多
                            Utils.log(1, TAG, "直播用户过多");
                            Toast.makeText(DeviceInfoPlayActivity.this, "设备忙，请稍后再连接......", Toast.LENGTH_SHORT).show();
                            new Handler().postDelayed(() -> back(), 1000);
                            break;
                        case 2://画质切换
                            Utils.log(1, TAG, "画质切换");
                            // When isAutoChange is false this message only re-arms it. Otherwise
                            // arg2 must be 1, 2 or 3 and differ from the current live type.
                            // Example: current type 2 and arg2 3 sets the type to 3, rebuilds the
                            // player through changeDefinition and posts CHANGE_VIDEO.
                            if (isAutoChange) {
                                if ((event.getMsg().arg2 == 1 || event.getMsg().arg2 == 2 || event.getMsg().arg2 == 3) && device.getImageLiveType() != event.getMsg().arg2) {
                                    device.setImageLiveType(event.getMsg().arg2);
                                    Utils.log(1, TAG, "画质自动切换");
                                    changeDefinition();
                                    Message msg = new Message();
                                    msg.what = CHANGE_VIDEO;
                                    MainActivity.getInstance().statushandler.sendMessage(msg);
                                }
                            } else {
                                isAutoChange = true;
                            }
                            break;
                        case 3://网络拥挤
                            Toast.makeText(DeviceInfoPlayActivity.this, "当前网络不稳定，建议选择较低画质进行观看", Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            // Stores arg2 as given, without range checks.
                            playnum = event.getMsg().arg2;
                            break;
                    }
                    break;
                case 3: //网络断开
                    Utils.log(1, TAG, "===网络断开");
                    Toast.makeText(DeviceInfoPlayActivity.this, "网络不稳，尝试重连中......", Toast.LENGTH_SHORT).show();
                    // On loss of the link, listening stops and the first-frame flag is cleared,
                    // which keeps the preview image up. wait is set so the next -6 login event
                    // restarts playback.
                    closeVoice();
                    closeclick();
                    wait = true;
                    device.setCmd(1);
                    break;
                case 9729:
                    changeDefinition();
                    break;
                case 129:
                    getFirstI = true;
                    break;
                case 2180:
                    if (mPlayer != null) {
                        // The preview image is hidden only when the player reports it is rendering
                        // and event 129 has been seen. openclick then allows talk presses again.
                        if (mPlayer.bRendering == true && getFirstI == true) {
                            player_iv.setVisibility(View.GONE);
                            openclick();
                        }
                    }
                    break;
                case 258:                //不支持多人开启对讲
                    Utils.log(1, TAG, "不支持多人开启对讲");
                    if (event.getMsg().arg1 == 1) {
                        Toast.makeText(DeviceInfoPlayActivity.this, "当前对讲用户过多，请稍后再试", Toast.LENGTH_SHORT).show();
                        closeMic();
                    }
                    break;
                case 4:
                    Toast.makeText(DeviceInfoPlayActivity.this, "版本过低！！！", Toast.LENGTH_LONG).show();
                    Utils.log(1, TAG, "系统版本过低");
                    break;
                case 514:
                    String flipObj = (String) event.getMsg().obj;
                    // Takes the first element returned by GET_CMD_RESULT. "on" sets playflip to
                    // false and "off" sets it to true, and any other value leaves it unchanged.
                    // getThread sends its flip query with the same code, 514.
                    String result = (String) Commond.GET_CMD_RESULT(flipObj, flipObj.length()).get(0);
                    if (result.equals("on") || result.equals("off")) {
                        playflip = result.equals("on") ? false : true;
                    }
                    Utils.log(1, TAG, "视频翻转事件响应");

                    break;
                case 518:
                    String modeObj = (String) event.getMsg().obj;
                    // Prefixing "" turns a missing "videomode" value into the string "null", so
                    // the equals tests cannot throw. Only "0", "1" and "2" are parsed into
                    // playmode.
                    String videomode = "" + (String) Commond.GET_VIDEOMODE_CMD_RESULT(modeObj, modeObj.length()).get("videomode");
                    Utils.log(1, "Tag", "videomode:" + videomode);
                    if (videomode.equals("0") || videomode.equals("1") || videomode.equals("2")) {
                        playmode = Integer.parseInt(videomode);
                    }
                    Utils.log(1, TAG, "画质模式设置事件响应");

                    break;
                case 1:
                    // Talk is closed for devices whose type is below 1.
                    if (device.getDeviceType() < 1) {
                        closeMic();
                    }
                    Utils.log(1, TAG, "画质变化更改录像按钮和说话按钮状态响应" + device.getDeviceType());
                    break;
                case 776:
                    Toast.makeText(DeviceInfoPlayActivity.this, "成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    // Gives orientation control back to the sensor after the rotate button has
                    // fixed it.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
            }
        } catch (Exception e) {
            Utils.log(4, TAG, "handler奔溃======");
            e.printStackTrace();
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Only did is restored here; device is taken again from the list in init.
            did = savedInstanceState.getString("did");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdkdemoactivity);
        // Registered before init so that events from the threads started below are delivered.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mOrientationDetector = new MyOrientationDetector(this);
        did = getIntent().getStringExtra("did");

        /** 设置音效播放 */
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        // Single-stream pool with one loaded sound. The play calls for screenshots use sound ID 1.
        soundPool.load(this, R.raw.fw, 1);

        /** 设置手机音频模式 */
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);

        // The order matters: findview must fill the view fields before init writes titles and
        // visibilities. init must set the capability flags before setSurfaceSize decides whether
        // to hide the direction pad. The receiver comes last because its callback reads device.
        initView();
        init();
        setSurfaceSize();
        initNetBroadcast();

        closeVoice();
    }


    private void initView() {
        findview();
        initActionBar();
    }


    private void init() {         //设置默认界面播放
        // The lock is created before getThread starts and before any texture callback can launch a
        // play thread that locks it.
        lock = new ReentrantLock();
        Intent intent = getIntent();
        int position = 0;
        try {
            position = intent.getIntExtra("position", 0);
            // An index that is out of range throws into the catch below, which reports the error
            // and finishes the activity. A null entry returns early and skips the rest of init.
            device = MainActivity.deviceList.get(position);
            if (null == device) return;

            device.setHandlerActivity(MainActivity.getInstance().statushandler);
            tvTitle.setText(device.deviceName);//名称
            index = device.getIndex();

            Utils.log(1, TAG, "-------frame_all:" + device.frame_all.size() + "   " + device.deviceId);
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
            }
            e.printStackTrace();
            Reporter.post(TAG + "初始化时出现异常", e);
            back();
            return;
        }

        // Sends the video-mode and flip queries on a worker thread; their replies are handled in
        // haveEventBus.
        getThread gt = new getThread();
        gt.start();

        //音视频处理库
        this.webRtcNS = WebRtcNS.getWebRtcNS();
        // The noise-reduction object is created with argument 8000 and shared with the device.
        // onDestroy destroys it.
        if (this.webRtcNS != null) {
            this.webRtcNS.NoiseReductionCreate(8000);
            device.setWebRtcNS(webRtcNS);
        }
        Utils.log(1, TAG, "init() out");

        // Only owners see the flip and focus/preset controls.
        if (device.isIfOwner()) {
            //如果是自己的设备 有录像，调焦
            playback_rl.setVisibility(View.VISIBLE);
            focus_rl.setVisibility(View.VISIBLE);
        } else {
            playback_rl.setVisibility(View.GONE);
            focus_rl.setVisibility(View.GONE);
        }

        // Memory and disk caching are off, so a snapshot file rewritten under the same name is
        // read again each time. A missing or unreadable file shows the default camera image.
        String filePath = Manager.Path_pic
                + File.separator + device.getDevicePic();
        Glide.with(this).load(Uri.fromFile(new File(filePath)))
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.img_camera_default)
                .into(player_iv);

        // Character 6 of the capability array sets the amplifier talk button: '1' shows it, and
        // '0' or any other character hides it. Arrays shorter than 7 leave the layout default.
        if (device.getCapability_Hardware().length >= 7) {
            if (device.getCapability_Hardware()[6] == '0')   //不支持功放
                play_speeker_out_rl.setVisibility(View.GONE);
            else if (device.getCapability_Hardware()[6] == '1')   //支持功放
                play_speeker_out_rl.setVisibility(View.VISIBLE);
            else//默认
                play_speeker_out_rl.setVisibility(View.GONE);
        }


        // Arrays shorter than 5 or 4 leave both flags false, so the direction pad stays visible.
        if (device.getCapability_Hardware().length >= 5) {  //判断设备是否支持云台能力
            if (device.getCapability_Hardware()[4] == '0')
                isNotLevel = true;
        }
        if (device.getCapability_Hardware().length >= 4) {  //判断设备是否支持云台能力
            if (device.getCapability_Hardware()[3] == '0')
                isNotVertical = true;
        }
        if (isNotLevel && isNotVertical) direction_rl.setVisibility(View.GONE);

    }

    /**
     * Chooses the layout from the current display size, not the requested orientation. Portrait
     * shows the controls and a 400 by 225 dp video box, a 16:9 frame. Wide displays hide the
     * controls and size the video from DensitySize.
     */
    private void setSurfaceSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (!mOrientationDetector.isWideScrren()) {
            control_lay.setVisibility(View.VISIBLE);
            direction_rl.setVisibility(View.VISIBLE);

            if (isNotLevel && isNotVertical) direction_rl.setVisibility(View.GONE);
            swith_iv.setVisibility(View.VISIBLE);

            layoutParams.height = DensityUtil.dip2px(this, 225);
            layoutParams.width = DensityUtil.dip2px(this, 400);
            tv_video.setLayoutParams(layoutParams);

        } else {
            control_lay.setVisibility(View.GONE);
            direction_rl.setVisibility(View.GONE);

            swith_iv.setVisibility(View.VISIBLE);

            layoutParams.height = DensitySize.getDpi(this);
            layoutParams.width = DensitySize.getScreenWidth(this);
            tv_video.setLayoutParams(layoutParams);
        }
    }

    /**
     * States 1 and 2 mark the device with command 1, and state 3 stops the local player. The
     * receiver is registered at runtime for the connectivity action and unregistered in onDestroy.
     */
    private void initNetBroadcast() {
        netWorkStateReceiver = new NetWorkStateReceiver();
        netWorkStateReceiver
                .setNetWorkStateListener(state -> {
                    switch (state) {
                        case 1:
                        case 2:
                            // The check covers broadcasts that arrive after init returned early
                            // without a device.
                            if (device != null)
                                device.setCmd(1);
                            break;
                        case 3:
                            stopvideo();
                            break;
                    }
                });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        this.registerReceiver(netWorkStateReceiver, filter);
    }

    private void findview() {
        focus_rl = (RelativeLayout) findViewById(R.id.focus_rl);
        playback_rl = (RelativeLayout) findViewById(R.id.playback_rl);
        direction_rl = (RelativeLayout) findViewById(R.id.direction_rl);
        control_lay = (LinearLayout) findViewById(R.id.control_lay);
        play_speeker_out_rl = (RelativeLayout) findViewById(R.id.play_speeker_out_rl);

        tv_video = (TextureView) findViewById(R.id.playerView);
        player_iv = (ImageView) findViewById(R.id.player_iv);
        swith_iv = (ImageView) findViewById(R.id.swith_iv);

        // The same LayoutParams object is changed and set again by setSurfaceSize and
        // onConfigurationChanged, so it must be taken after setContentView.
        layoutParams = (RelativeLayout.LayoutParams) tv_video.getLayoutParams();
        btn_focus = (ImageView) findViewById(R.id.btn_focus);
        direction = (CircleViewByImage) findViewById(R.id.direction);

        mergerStatus = (MergerStatus) findViewById(R.id.mergerStatus);

        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tvTitle = (TextView) findViewById(R.id.tv_title_center);

        speaker = (ImageView) findViewById(R.id.microphone);
        definition = (TextView) findViewById(R.id.definition);
        playback = (CheckBox) findViewById(R.id.playback);
        picture_recording = (CheckBox) findViewById(R.id.picture_recording);
        screenshot = (ImageView) findViewById(R.id.screenshot);
        play_camera_image = (ImageView) findViewById(R.id.play_camera_image);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        play_speeker_out = (ImageView) findViewById(R.id.play_speeker_out);
        pg_speeker = (ImageView) findViewById(R.id.pg_speeker);

        // The talk animation runs from the start; openTalk and stopTalk only change the visibility
        // of pg_speeker.
        pg_speeker.setBackgroundResource(R.drawable.dialog_speeker);
        animation = (AnimationDrawable) pg_speeker.getBackground();
        animation.start();

        play_speeker_out.setOnTouchListener(new speekerShort()); //功放

        speaker.setSelected(false);
        speaker.setOnClickListener(this);
        definition.setOnClickListener(this);

        direction.setCallback(callback);
        swith_iv.setOnClickListener(this);
        screenshot.setOnClickListener(this);
        btn_focus.setOnClickListener(this);

        // Each change starts a setThread that reads isChecked again on a worker thread and sends
        // the flip setting.
        playback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                setThread set = new setThread(DeviceInfoPlayActivity.this);
                set.start();
            }
        });
        picture_recording.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
        //开始播放
        tv_video.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Utils.log(1, TAG, "onSurfaceTextureAvailable");
                bSurfaceOk = true;
                startvideo("SurfaceTexture Available");
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Utils.log(1, TAG, "onSurfaceTextureDestroyed");
                stopvideo();
                bSurfaceOk = false;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

    }

    private void initActionBar() {
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setOnClickListener(this);
        tv_title_right.setText(" 编辑 ");
        tv_title_right.setVisibility(View.GONE);
        // The support action bar is hidden; the layout's own title views (tvTitle, the back icon)
        // take its place.
        getSupportActionBar().hide();
        tvTitle.setText("我的播放");
        ivTitleLeft.setOnClickListener(this);
    }

    /**
     * Does nothing without a player. Otherwise it resets the counter, starts the one-second timer,
     * and starts recording with a time-based name and the view's current pixel size.
     * switch_audiorecord is set on the device.
     */
    private void startRecord() {
        if (mPlayer != null) {
            if (tv_video == null)
                return;
            recordtime = 0;
            play_camera_image.setVisibility(View.VISIBLE);
            tv_record_time.setVisibility(View.VISIBLE);
            record_timeHandler.sendEmptyMessage(-2);
            mPlayer.startRecord(Utils.getCurrentTime(0), tv_video.getWidth(), tv_video.getHeight());   //开启录像
            device.switch_audiorecord = true;
        }
    }

    /**
     * The device flag is cleared even when there is no player, so it cannot stay set after the
     * checkbox is unchecked.
     */
    private void stopRecord() {
        if (mPlayer != null) {
            play_camera_image.setVisibility(View.GONE);
            tv_record_time.setVisibility(View.GONE);
            mPlayer.stopRecord();   //关闭录像
            ToastUtils.showToast("关闭录像！");
        }
        device.switch_audiorecord = false;
        Utils.log(1, TAG, "点击事件  录像关闭");
    }

    /**
     * Rebuilds the player only when a surface exists and the device status is 3 or 4; otherwise
     * the definition change has no local effect.
     */
    private void changeDefinition() {
        if (bSurfaceOk) {
            if (device.getStatus() == 4 || device.getStatus() == 3) {
                new RtspChangeThread().start();
            }
        }
    }

    /**
     * The keep-screen-on flag is set even when the status or surface checks stop the thread from
     * starting.
     */
    private void startvideo(String from) {
        if (bSurfaceOk) {
            if (device.getStatus() == 4 || device.getStatus() == 3) {
                new RtspPlayThread(this, from).start();
            }
        }
        tv_video.setKeepScreenOn(true);
    }

    /**
     * Runs on the caller's thread, and join blocks it until the decode thread exits. Calling it
     * with no player only clears keep-screen-on.
     */
    private void stopvideo() {
        if (mPlayer != null) {
            mPlayer.setThreadLive(false);
            mPlayer.stopRecord();
            try {
                mPlayer.join();
            } catch (InterruptedException e) {
                Utils.log(4, TAG, "----------InterruptedException-------------");
                e.printStackTrace();
            }
            mPlayer = null;
        }
        tv_video.setKeepScreenOn(false);
    }


    /**
     * Rebuilds the layout for the new orientation. Portrait restores controls and the 16:9 box,
     * and landscape hides them and fills the screen. addRule keeps the video centred in both.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "EEEE  -- onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, " -- onConfigurationChanged  可以在竖屏方向 to do something");
            /** 竖屏 */
            mergerStatus.setVisibility(View.VISIBLE);

            control_lay.setVisibility(View.VISIBLE);
            direction_rl.setVisibility(View.VISIBLE);
            if (isNotLevel && isNotVertical) direction_rl.setVisibility(View.GONE);
            swith_iv.setVisibility(View.VISIBLE);

            layoutParams.height = DensityUtil.dip2px(this, 225);
            layoutParams.width = DensityUtil.dip2px(this, 400);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_video.setLayoutParams(layoutParams);
        } else {
            Log.d(TAG, " -- onConfigurationChanged  可以在横屏方向 to do something");
            /** 横屏 */
            mergerStatus.setVisibility(View.GONE);
            control_lay.setVisibility(View.GONE);

            direction_rl.setVisibility(View.GONE);

            swith_iv.setVisibility(View.VISIBLE);

            layoutParams.height = DensitySize.getDpi(this);
            layoutParams.width = DensitySize.getScreenWidth(this);

            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_video.setLayoutParams(layoutParams);
        }
    }


    /**
     * Audio is left in speaking mode (mic on, speakerphone off) before playback and talk are torn
     * down.
     */
    protected void onStop() {
        super.onStop();
        setAudioMode(AudioMode.Speaking);
        pauseViedo();
    }


    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("did", did);
        super.onSaveInstanceState(outState);
    }

    /**
     * Stops listening and talk, joins the player and then asks the device to stop streaming with
     * command 134. An index of -1 skips the command, and a negative send result marks the device
     * with command 2.
     */
    private void pauseViedo() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        closeVoice();
        closeMic();

        if (mPlayer != null) {
            mPlayer.setThreadLive(false);
            mPlayer.stopRecord();
            try {
                mPlayer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }

        tv_video.setKeepScreenOn(false);

        int index = device.getIndex();
        if (index == -1)
            return;
        String strStop = Commond.VIDEO_STOP();
        int iRet = NetCore.NMSendCmd(index, 134, strStop, strStop.length());

        if (iRet < 0) {
            device.setCmd(2);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * onStop does not clear bSurfaceOk, so a surface that survived the stop lets playback restart
     * here. If the speaker is still marked selected it is closed and audio is muted.
     */
    protected void onResume() {
        super.onResume();
        if (bSurfaceOk) {
            if (device.getStatus() == 4 || device.getStatus() == 3) {
                startvideo("onResume");
            }
        }
        if (speaker.isSelected()) {
            closeVoice();
            setAudioMode(AudioMode.Silence);
            speaker.setSelected(false);
        }
    }

    private void openVoice() {
        speaker.setSelected(true);
        if (mPlayer != null) mPlayer.startPlayAudio();
        Utils.log(1, TAG, "openVoice()--------");
    }

    private void closeVoice() {
        speaker.setSelected(false);
        if (mPlayer != null) mPlayer.stopPlayAudio();
        Utils.log(1, TAG, "closeVoice()--------");
    }

    /**
     * Flips speakerOn and applies it. Example: starting off, one click opens audio and the next
     * click closes it.
     */
    private void changeVoice() {
        if (!speakerOn) {
            openVoice();
            speakerOn = true;
        } else {
            closeVoice();
            speakerOn = false;
        }
    }

    /**
     * Applies the saved choice without changing it; the talk release calls it so listening returns
     * to its state before the press.
     */
    private void recoveryVoice() {
        if (speakerOn) {
            openVoice();
        } else {
            closeVoice();
        }
    }

    enum AudioMode {
        Listening, Speaking, Silence
    }

    /**
     * Silence mutes the mic with speakerphone off. Speaking unmutes the mic with speakerphone off.
     * Listening, the default, mutes the mic with speakerphone on.
     */
    private void setAudioMode(AudioMode mode) {
        AppLog.e("EEEEEE ");
        switch (mode) {
            case Silence:
                audioManager.setMicrophoneMute(true);
                audioManager.setSpeakerphoneOn(false);

                break;

            case Speaking:
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(false);
                break;

            default: // Listening
                audioManager.setMicrophoneMute(true);
                audioManager.setSpeakerphoneOn(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left://返回
                back();
                break;
            case R.id.microphone://	开启关闭声音监听
                changeVoice();
                break;
            case R.id.screenshot://截图
                getScreenShot();
                break;
            case R.id.swith_iv://切换横竖屏

                Log.d(TAG, "被点击了");
                // Compares the requested orientation, not the actual one. Any other request, such
                // as SENSOR after event 1001, switches to landscape full screen.
                if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
            case R.id.btn_focus:
                setAttention();
                break;
            case R.id.definition:
                // The popup is shown above the label by 4.5 times its height; for a 40 px label
                // the y offset is -180. A pick stores the mode, updates the label and sends the
                // video request with command 130 on the main thread.
                mMessagePopupWindow = new DefinitionPopupWindow(this, mode);
                mMessagePopupWindow.getContentView().measure(0,0);
                int[] location = new int[2];
                definition.getLocationOnScreen(location);
                View view = View.inflate(this, R.layout.definition_popupwindow, null);
                view.measure(0,0);
                mMessagePopupWindow.showAsDropDown(definition, 0, -(int) (definition.getHeight() * 4.5));
                //加一个接口 当点击时切换清晰度
                mMessagePopupWindow.setOnPuClickListener(new DefinitionPopupWindow.OnPuClickListener() {
                    @Override
                    public void remindgClick(int mode) {
                        DeviceInfoPlayActivity.this.mode = mode;
                        mMessagePopupWindow.setIndext(mode);
                        mMessagePopupWindow.dismiss();   //取消弹窗
                        if (mode == 1) {
                            definition.setText("超清");
                        } else if (mode == 2) {
                            definition.setText("高清");
                        } else if (mode == 3) {
                            definition.setText("标清");
                        }
                        String strReq = Commond.VIDEO_REQ_CMD_BODY(DeviceInfoPlayActivity.this.mode, 1);
                        NetCore.NMSendCmd(device.getIndex(), 130, strReq, strReq.length());
                    }
                });
                break;
        }
    }

    private void setAttention() {// 预设点设置成功
        // Presses within 2000 ms of the last accepted one are dropped. An accepted press sets the
        // preset and requests the current picture with argument 50.
        if (System.currentTimeMillis() - attentionPeriod < 2000)
            return;
        CmdUtil.CMD_Set_PTZ_Point(index);  //设置预置点
        CmdUtil.CMD_Get_CurrentPicture(index, 50);//设置预置点的时候，顺便请求一下当前图像
        attentionPeriod = System.currentTimeMillis();
        ToastUtils.showToast("设置关注点成功！");
        Utils.log(1, TAG, "点击事件  预置点设置");
    }

    /**
     * 截取当前画面，保存到 Manager.Path_ScreenShotpic
     */
    private void getScreenShot() {// 截图
        Utils.log(1, TAG, "getScreenHot() into");
        // The bitmap is taken from the view on the main thread and only the file write runs on the
        // pool. The success toast and sound follow queueing, not the end of the write.
        if (ScreenShotcount > ScreenShotMAX)
            return;
        try {
            String file = Utils.getCurrentTime(0);
            ThreadManager.execute(new scrennshot(tv_video.getBitmap(), file + ".PNG"));
        } catch (Exception e) {
            Toast.makeText(DeviceInfoPlayActivity.this, "screenshot error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        Toast.makeText(DeviceInfoPlayActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
        soundPool.play(1, 1, 1, 0, 0, 1);           //执行声音
        Utils.log(1, TAG, "getScreenHot() out");
    }

    private void back() {
        AppLog.e("EEEEE  finish");
        finish();
    }

    public void openclick() {
        speakable = true;
    }


    /**
     * Shows recordtime as hh:mm:ss. For example, 125 gives "00:02:05". While the recording box
     * stays checked it adds one and posts itself again after 1000 ms; unchecking ends the loop at
     * the next tick.
     */
    Handler record_timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -2) {
                String second = (recordtime % 60 < 10) ? ("0" + recordtime % 60) : recordtime % 60 + "";
                String mimute = (recordtime / 60 < 10) ? ("0" + recordtime / 60) : recordtime / 60 + "";
                String hour = recordtime / 3600 < 10 ? ("0" + recordtime / 3600) : recordtime / 3600 + "";
                tv_record_time.setText(hour + ":" + mimute + ":" + second);
                if (picture_recording.isChecked()) {
                    recordtime++;
                    sendEmptyMessageDelayed(-2, 1000);
                }
            }
        }
    };
    private int recordtime = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.e("EEEEEEEEEE onDestroy");

        stopvideo();
        unregisterReceiver(netWorkStateReceiver);
        if (null != soundPool) {
            soundPool.release();
        }

        if (this.webRtcNS != null) this.webRtcNS.NoiseReductionDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示自定义Dialog
     */
    private void showDialog() {
        final MyAlertDialog al = new MyAlertDialog(this, getResources().getString(R.string.text_permset_mic), getResources().getString(R.string.yes), getResources().getString(R.string.no));

        al.setYesClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(DeviceInfoPlayActivity.this, R.string.text_gotopermissionset_fail, Toast.LENGTH_SHORT).show();
                }
                al.getDialog().dismiss();
            }
        });
        al.show();
    }

    public void closeclick() {
        getFirstI = false;
    }


    /*******************************************
     * 对讲
     ***********************************************/

    /*****
     * 功放对讲按钮，短按
     *****/
    class speekerShort implements View.OnTouchListener {
        public speekerShort() {
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (speakable == false)
                return false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Listening stops and audio switches to speaking mode before the 500 ms
                    // debounce check. The first press creates the mic and starts sampling; if that
                    // fails, a toast and the permission dialog are shown instead of talking.
                    closeVoice();
                    setAudioMode(AudioMode.Speaking);
                    long cu_time = System.currentTimeMillis();
                    if (cu_time - period < 500){
                        break;
                    }
                    if (talk_mic == null) {
                        talk_mic = new TalkMic(device.getIndex());

                        // 启动采样录音
                        if (talk_mic.startRecord()) {
                            openTalk();
                        } else {
                            // 录音失败

                            Toast.makeText(DeviceInfoPlayActivity.this, R.string.speeker_close, Toast.LENGTH_SHORT).show();
                            showDialog();
                        }
                    } else {
                        openTalk();
                    }

                    period = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The release path runs for both UP and CANCEL, so a touch stolen by a parent
                    // still ends the talk.
                    stopTalk();
                    openclick();
                    recoveryVoice();
                    setAudioMode(AudioMode.Listening);
                    break;
            }
            return true;
        }

    }


    /**
     * Starts sending mic data and asks the device to open talk with flag 1 through command 258 on
     * a pool thread. closeclick clears the first-frame flag.
     */
    private void openTalk() {
        closeclick();
        Utils.log(1, TAG, "openTalk() voiceable:" + voiceable);

        pg_speeker.setVisibility(View.VISIBLE);
        if (talk_mic != null) {
            talk_mic.startTalking();
        }
        ThreadManager.execute(() -> {
            String str = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 1);
            NetCore.NMSendCmd(device.getIndex(), 258, str, str.length());
        });
    }


    /**
     * The talk indicator is hidden only when the amplifier button is visible. The mic object is
     * kept so the next press can reuse it, and a request with flag 0 closes talk.
     */
    private void stopTalk() {
        Utils.log(1, TAG, "closeMic() ======");
        if (play_speeker_out.getVisibility() == View.VISIBLE) {
            pg_speeker.setVisibility(View.GONE);
            Utils.log(1, TAG, "closeMic() voiceable:" + voiceable);
        }
        if(talk_mic != null) {
            talk_mic.stopTalking();
        }
        ThreadManager.execute(() -> {
            String str = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 0);
            NetCore.NMSendCmd(device.getIndex(), 258, str, str.length());
        });
    }


    /**
     * Stops sampling and drops the mic, so the next press builds a new one. The close request is
     * sent even when no mic existed.
     */
    private void closeMic() {
        if (talk_mic != null) {
            talk_mic.stopRecord();
            talk_mic = null;
        }
        ThreadManager.execute(() -> {
            String str = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 0);
            NetCore.NMSendCmd(device.getIndex(), 258, str, str.length());
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloBus(SytaliaEvent event) {
    }

    /**
     * Its constructor already submits it to ThreadManager; the caller also calls start.
     */
    class setThread extends Thread {
        private DeviceInfoPlayActivity deviceInfoPlayActivity;

        public setThread(DeviceInfoPlayActivity deviceInfoPlayActivity) {
            this.deviceInfoPlayActivity = deviceInfoPlayActivity;
            ThreadManager.execute(this);
        }

        @Override
        public void run() {
            // Reads the flip checkbox and sends it with command 516; a negative result marks the
            // device with command 2.
            boolean start = playback.isChecked();
            String strGetStatus = Commond.SET_VIDEOFLIP_CMD_BODY(start);
            int iRet = NetCore.NMSendCmd(index, 516, strGetStatus, strGetStatus.length());
            if (iRet < 0)
                device.setCmd(2);
        }
    }

    /**
     * Its constructor submits it to ThreadManager, like setThread.
     */
    class getThread extends Thread {
        public getThread() {
            ThreadManager.execute(this);
        }

        @Override
        public void run() {
            Utils.log(1, TAG, "getThread into");
            Utils.log(1, TAG, "device:" + device);
            // Sends the video-mode query with 518 and then the flip query with 514. Each negative
            // result marks the device with command 2 and is logged, without stopping the second
            // send.
            int index = device.getIndex();
            String strGetStatus = Commond.GET_VIDEOMODE_CMD_BODY();
            String getFlip = Commond.GET_VIDEOFLIP_CMD_BODY();
            int iRet = NetCore.NMSendCmd(index, 518, strGetStatus, strGetStatus.length());
            if (iRet < 0) {
                device.setCmd(2);
                Utils.log(1, TAG, "get videoMode fail");
            }
            iRet = NetCore.NMSendCmd(index, 514, getFlip, getFlip.length());
            if (iRet < 0) {
                device.setCmd(2);
                Utils.log(1, TAG, "get videoFlip fail");
            }

            Utils.log(1, TAG, "getThread out");
        }
    }

    /**
     * isWideScrren compares the display's width and height. onOrientationChanged puts angles into
     * quarters; when the quarter changes while a fixed portrait or landscape orientation was
     * requested, it gives control back to the sensor.
     */
    public class MyOrientationDetector extends OrientationEventListener {
        private WindowManager mWindowManager;
        private int mLastOrientation = 0;

        public MyOrientationDetector(Context context) {
            super(context);
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        public boolean isWideScrren() {
            Display display = mWindowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x > size.y;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int nCurrentOrientation = getCurentOrientationEx(orientation);
            if (nCurrentOrientation != mLastOrientation) {
                mLastOrientation = nCurrentOrientation;
                int currentScreenOrientation = getRequestedOrientation();
                if (currentScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || currentScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }

        /**
         * Rounds an angle to the nearest quarter. Examples: 100 gives 90, 320 gives 0, and -1,
         * reported when the angle is unknown, falls in the "< 45" branch and gives 0.
         */
        private int getCurentOrientationEx(int orientation) {
            int nCurrentOrientation = 0;
            if (orientation >= 315 || orientation < 45) {
                nCurrentOrientation = 0;
            } else if (orientation >= 45 && orientation < 135) {
                nCurrentOrientation = 90;
            } else if (orientation >= 135 && orientation < 225) {
                nCurrentOrientation = 180;
            } else if (orientation >= 225 && orientation < 315) {
                nCurrentOrientation = 270;
            }
            return nCurrentOrientation;
        }
    }

    /**
     * Direction pad actions send command 772 with SET_MOTION_CMD_BODY. When playflip is true, up
     * swaps with down (codes 2 and 8) and left swaps with right (codes 4 and 6). A '0' at the
     * relevant capability index blocks the move, and shorter arrays allow it.
     */
    private CircleViewByImage.ActionCallback callback = new CircleViewByImage.ActionCallback() {

        public void centerMove() {
        }

        public void forwardMove() {
            if (device.getCapability_Hardware().length >= 5) {
                if (device.getCapability_Hardware()[4] == '0') //设备不支持该方向转动
                    return;
            }
            NetCore.NMSendCmd(index,
                    772,
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 8 : 2, 1800.0F),
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 8 : 2, 1200.0F).length());

            AppLog.e("EEEER上 " +
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 8 : 2, Float.valueOf(1800.0F)) + "  " +
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 8 : 2, Float.valueOf(1200.0F)).length());
        }

        public void backMove() {
            if (device.getCapability_Hardware().length >= 5) {
                if (device.getCapability_Hardware()[4] == '0') //设备不支持该方向转动
                    return;
            }
            NetCore.NMSendCmd(index,
                    772,
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 2 : 8, 1800.0F),
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 2 : 8, 1200.0F).length());

            AppLog.e("EEEER下 " +
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 2 : 8, Float.valueOf(1800.0F)) + "  " +
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 2 : 8, Float.valueOf(1200.0F)).length());


        }

        // Horizontal moves use 400.0F where vertical moves use 1800.0F, and are gated by
        // capability index 3.
        public void leftMove() {
            if (device.getCapability_Hardware().length >= 4) {
                if (device.getCapability_Hardware()[3] == '0') //设备不支持该方向转动
                    return;
            }
            NetCore.NMSendCmd(index,
                    772,
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 6 : 4, 400.0F),
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 6 : 4, 400.0F).length());

        }

        public void rightMove() {
            if (device.getCapability_Hardware().length >= 4) {
                if (device.getCapability_Hardware()[3] == '0') //设备不支持该方向转动
                    return;
            }
            NetCore.NMSendCmd(index,
                    772,
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 4 : 6, 400.0F),
                    Commond.SET_MOTION_CMD_BODY((playflip == true) ? 4 : 6, 400.0F).length());
        }

        public void actionUp() {
        }

        public void centerClick() {
        }
    };


    /************拉流封装==开启拉流线程**************/
    class RtspPlayThread extends Thread {
        private String from;

        public RtspPlayThread(DeviceInfoPlayActivity deviceInfoPlayActivity, String from) {
            this.from = from;
        }

        @Override
        public void start() {
            RealtimeThreadManager.execute(this);
        }

        @Override
        public void run() {
            Utils.log(1, TAG, from + "--RtspPlayThread into");
            index = device.getIndex();
            SurfaceTexture sur = tv_video.getSurfaceTexture();
            // Without a texture it posts -9 to MainActivity's handler after 500 ms and leaves the
            // guard untouched.
            if (sur == null) {
                Utils.log(1, TAG, from + "--RtspPlayThread out  SurfaceTexture null");
                MainActivity.getInstance().statushandler.sendEmptyMessageDelayed(
                        -9, 500);
                return;
            }

            Utils.log(1, TAG, "请求直播数据RtspPalyThread：" + RtspPlayThread);
            if (RtspPlayThread == false) {
                RtspPlayThread = true;
                lock.lock();
                try {
                    // 停止播放线程
                    if (mPlayer != null) {
                        mPlayer.setThreadLive(false);
                        mPlayer.stopRecord();
                        try {
                            mPlayer.join();
                        } catch (InterruptedException e) {
                            Utils.log(4, TAG,
                                    "mPlayer.stopRecord() error");
                            e.printStackTrace();
                        }
                        mPlayer = null;
                    }

                    // CHANGE_VIDEO is posted while the lock is still held, after the old player is
                    // gone and before the new one exists.
                    Message msg = new Message();
                    msg.what = CHANGE_VIDEO;
                    MainActivity.getInstance().statushandler.sendMessage(msg);

                    // 播放线程已启动
                    if (mPlayer != null) {
                        lock.unlock();
                        Utils.log(1, TAG, from + "--RtspPlayThread out mPlayer into");
                        return;
                    }
                    // 开启音视频解码线程
                    Surface mSurface = new Surface(sur);
                    mPlayer = new PlayThread(mSurface, device, 0,
                            MainActivity.getInstance().statushandler);
                } finally {
                    lock.unlock();
                }
                // The player starts outside the lock. isAutoChange is cleared so the next
                // automatic definition message is skipped, and frames the device has already
                // buffered are cleared before the request goes out.
                mPlayer.start(); //开始解码
                isAutoChange = false;
                // 播放线程启动完后
                //--清空缓存数据---
                device.frameClear(TAG + "_RtspPalyThread");
                int mode = device.getImageLiveType();
                String strReq = Commond.VIDEO_REQ_CMD_BODY(mode, 1);
                // Requests video at the device's current live type with command 130. On failure
                // the device is marked with command 2 and the play guard stays set.
                int iRet = NetCore.NMSendCmd(index, 130, strReq, strReq.length());
                Utils.log(1, TAG, device.getDeviceId() + "-----------startPlayreq " + mode);
                if (iRet < 0) {
                    device.setCmd(2);
                    Utils.log(1, TAG, from + "--RtspPlayThread out NMConnect send strPlay fail");
                    return;
                }
                RtspPlayThread = false; //解开
            }
            Utils.log(1, TAG, from + "--RtspPlayThread out");

        }
    }

    //rtsp定清链接
    class RtspChangeThread extends Thread {
        @Override
        public void start() {
            RealtimeThreadManager.execute(this);
        }

        @Override
        public void run() {
            Utils.log(1, TAG, "RtspChangeThread into");
            SurfaceTexture sur = tv_video.getSurfaceTexture();
            if (sur == null) {
                Utils.log(1, TAG, "RtspChangeThread SurfaceTexture null");
                return;
            }

            //没有正在进行的清晰度切换时才切换
            if (RtspChangeThread == false) {
                RtspChangeThread = true;
                lock.lock();
                try {
                    if (mPlayer != null) {
                        mPlayer.stopRecord();
                        mPlayer.setThreadLive(false);
                        try {
                            mPlayer.join();
                        } catch (InterruptedException e) {
                            Utils.log(4, TAG, "mPlayer.stopRecord() error");
                            e.printStackTrace();
                        }
                        mPlayer = null;
                    }

                    // The lock is held during this sleep, so a play thread that arrives now waits
                    // at least 500 ms.
                    SystemClock.sleep(500);
                    Surface mSurface = new Surface(sur);
                    mPlayer = new PlayThread(mSurface, device, 0, MainActivity.getInstance().statushandler);
                    mPlayer.setVideoCodeType();

                    mPlayer.start();
                    Utils.log(1, TAG, "RtspChangeThread 切换到新的清晰度" );
                } finally {
                    lock.unlock();
                }
                RtspChangeThread = false;
            }
            // Half a second after the rebuild, the user's listening choice is applied again to
            // whatever mPlayer holds at that moment.
            MyApplication.timer.schedule(() -> {
                if(speakerOn){
                    mPlayer.startPlayAudio();
                }else{
                    mPlayer.stopPlayAudio();
                }
            },500, TimeUnit.MILLISECONDS);
            Utils.log(1, TAG, "RtspChangeThread out");
        }
    }


    /**
     * Writes a captured frame as PNG under Manager.Path_ScreenShotpic and creates the folder if it
     * is missing. For PNG the quality value 90 is ignored, as PNG is lossless. ScreenShotcount
     * tracks writes in flight for the limit in getScreenShot.
     */
    private class scrennshot implements Runnable {
        Bitmap bitmap;
        String strFileName;

        public scrennshot(Bitmap bitmap, String strFileName) {
            this.bitmap = bitmap;
            this.strFileName = strFileName;
        }

        @Override
        public void run() {
            Utils.log(1, TAG, "scrennshot.run into");
            ScreenShotcount++;
            File f = new File(Manager.Path_ScreenShotpic);
            if (!f.exists()) {
                f.mkdirs();
            }
            try {
                FileOutputStream out = new FileOutputStream(Manager.Path_ScreenShotpic + File.separator + strFileName);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                Utils.log(4, TAG, "scrennshot write file error!!!");
                e.printStackTrace();
            }
            ScreenShotcount--;
            Utils.log(1, TAG, "scrennshot.run out");
        }
    }

}
