/*
 * Plays a live camera stream through the EZOpenSDK player on a SurfaceView, using the device
 * serial, verify code and channel number taken from the launching intent. The surface callbacks
 * drive playback: surfaceCreated starts the stream, surfaceDestroyed detaches the surface, and
 * onResume restarts play after the activity was stopped, provided the stream had been reported
 * live. Player events come back through mHandler into handleMessage, which hides the progress bar
 * on success and restarts play after a video-level change. Buttons route through onClick to sound,
 * the definition popup, screenshots, a fullscreen toggle and preset setup. The direction pad sends
 * PTZ start and stop commands on a worker thread, while mirror and preset requests go over HTTP
 * with the stored token. A second handler ticks the recording-time label once a second while the
 * record box is checked.
 */
package com.ys7;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Manager;
import com.talrezo.camera.utils.Utils;
import com.talrezo.view.CircleViewByImage;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.DensitySize;
import com.briretia.weichat.util.DensityUtil;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.view.DefinitionPopupWindow;
import com.briretia.weichat.view.MergerStatus;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.ys7.bean.AddYSPresetBean;
import com.ys7.bean.GetYSVersionBean;
import com.ys7.bean.YStokenBean;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 描述：根据序列号和验证码实现直播的demo界面的实现
 */

public class EZPlayerActivity extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Handler.Callback {
    //声音开关状态
    boolean speakerOn = false;
    /**
     * Playback surface holder. findview sets it, surfaceCreated and surfaceChanged replace it,
     * surfaceDestroyed clears it to null, and startRealPlay hands it to each new player.
     */
    private SurfaceHolder mRealPlaySh = null;

    /**
     * startRealPlay releases the previous player before creating a new one; onDestroy releases the
     * one held here.
     */
    private EZPlayer mEZPlayer = null;

    /**
     * Built in onCreate with this activity as its callback, so SDK player messages and
     * MSG_SET_VEDIOMODE_SUCCESS both arrive in handleMessage on the thread that created it.
     */
    private Handler mHandler = null;
    /**
     * Posted by the setVideoLevel worker once the SDK call returns without throwing; handleMessage
     * then restarts the stream so the new level takes effect.
     */
    public static final int MSG_SET_VEDIOMODE_SUCCESS = 105;
    ImageView player_iv;

    ImageView btn_focus;
    CircleViewByImage direction;
    TextView definition, tv_record_time;
    CheckBox playback, picture_recording;
    RelativeLayout focus_rl, playback_rl, direction_rl;
    LinearLayout control_lay;
    MergerStatus mergerStatus;
    RelativeLayout play_speeker_out_rl;
    ImageView play_camera_image, screenshot, speaker, swith_iv;
    private ImageView play_speeker_out, pg_speeker;
    private ProgressBar pb;
    /**
     * Seconds elapsed in the current local recording. startLocalRecordWithFile resets it to 0, and
     * record_timeHandler advances it by one per tick.
     */
    private int recordtime = 0;
    /**
     * Speaking animation on pg_speeker, started once in findview; during talk only the view's
     * visibility changes.
     */
    private AnimationDrawable animation;
    /**
     * Surface view layout params, changed in place by setSurfaceSize and onConfigurationChanged
     * and then reapplied to the view.
     */
    private RelativeLayout.LayoutParams layoutParams;
    SurfaceView surfaceView;
    volatile DeviceInfo device;

    /**
     * Current definition choice (1, 2 or 3, as handled in showVideoLevelDailog), used to highlight
     * the popup; it starts at 2, which that method maps to SDK level 1.
     */
    int mode = 2;

    private String deviceSerial = "";
    private String verifyCode;
    private int cameraNo;
    private TextView tvTitle, tv_title_right;
    private ImageView ivTitleLeft;
    private ImageView iv_title_left;
    /**
     * setSurfaceSize asks it whether the display is wider than tall to choose the initial layout.
     */
    private MyOrientationDetector mOrientationDetector;
    /**
     * Set true when the player reports live success (message 102) and cleared after onResume
     * restarts play; together with isonStop it decides whether a resume should restart the stream.
     */
    boolean isPlay;
    boolean isonStop;

    // 当前云台方向动作：1上 2下 3左 4右，-1无
    private int action = -1;

    private DefinitionPopupWindow mMessagePopupWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezplayer);
        // 上一个页面传入的设备序列号、验证码以及频道号
        deviceSerial = getIntent().getStringExtra("deviceSerial");
        verifyCode = getIntent().getStringExtra("verifyCode");
        // Falls back to channel 1 when the intent carries no cameraNo.
        cameraNo = getIntent().getIntExtra("cameraNo", 1); //设备通道号

        // Must exist before setSurfaceSize runs, because that method calls isWideScrren on it.
        mOrientationDetector = new MyOrientationDetector(this);

        initActionBar(); //头部
        // findview must run before setSurfaceSize, because it fills control_lay, direction_rl,
        // swith_iv and layoutParams, which setSurfaceSize reads.
        findview();  //中部
        setSurfaceSize();
        // startRealPlay gives this handler to the player, so it has to exist before the surface is
        // created and playback starts.
        mHandler = new Handler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate skips this block, leaving the first start to
        // surfaceCreated. A restart happens only after a live success followed by onStop, and both
        // flags are cleared so later resumes don't restart again until that pair repeats.
        if (isPlay&& isonStop) { //如果播放过且曾进入后台，回到前台，继续播放
            if (!TextUtils.isEmpty(deviceSerial)) {
                // The progress bar stays up until handleMessage receives the live-success message
                // 102.
                pb.setVisibility(View.VISIBLE);
                startRealPlay(deviceSerial, cameraNo);
                isPlay = false;
                isonStop = false;
            }
        }
    }

    /**
     * 初始化头部  标题
     */
    private void initActionBar() {
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        // The right title button gets a listener and text, but the GONE a few lines below leaves
        // it hidden.
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setOnClickListener(this);
        tv_title_right.setText(" 编辑 ");
        tv_title_right.setVisibility(View.GONE);
        iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        iv_title_left.setOnClickListener(this);
        // The support action bar is hidden; the title and back views found above show the heading
        // instead.
        getSupportActionBar().hide();
        tvTitle.setText("我的播放");
    }

    /**
     * 初始化
     */
    private void findview() {
        focus_rl = (RelativeLayout) findViewById(R.id.focus_rl);
        playback_rl = (RelativeLayout) findViewById(R.id.playback_rl);
        direction_rl = (RelativeLayout) findViewById(R.id.direction_rl);
        control_lay = (LinearLayout) findViewById(R.id.control_lay);
        play_speeker_out_rl = (RelativeLayout) findViewById(R.id.play_speeker_out_rl);
        surfaceView = (SurfaceView) findViewById(R.id.playerView);


        // Registering this activity as the holder callback makes the surface lifecycle, not
        // onCreate, start and detach playback.
        mRealPlaySh = surfaceView.getHolder();
        mRealPlaySh.addCallback(this);

        player_iv = (ImageView) findViewById(R.id.player_iv);
        swith_iv = (ImageView) findViewById(R.id.swith_iv);
        // The cast requires the SurfaceView's parent to be a RelativeLayout, otherwise it throws
        // ClassCastException.
        layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

        btn_focus = (ImageView) findViewById(R.id.btn_focus);
        direction = (CircleViewByImage) findViewById(R.id.direction);
        mergerStatus = (MergerStatus) findViewById(R.id.mergerStatus);
        pb = (ProgressBar) findViewById(R.id.progressBar1);
        speaker = (ImageView) findViewById(R.id.microphone);
        definition = (TextView) findViewById(R.id.definition);
        playback = (CheckBox) findViewById(R.id.playback);
        picture_recording = (CheckBox) findViewById(R.id.picture_recording);
        screenshot = (ImageView) findViewById(R.id.screenshot);
        play_camera_image = (ImageView) findViewById(R.id.play_camera_image);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        play_speeker_out = (ImageView) findViewById(R.id.play_speeker_out);
        pg_speeker = (ImageView) findViewById(R.id.pg_speeker);
        // getBackground can be cast to AnimationDrawable only if dialog_speeker is an
        // animation-list drawable.
        pg_speeker.setBackgroundResource(R.drawable.dialog_speeker);
        animation = (AnimationDrawable) pg_speeker.getBackground();

        animation.start();

        /*声音开关 与 清晰度--------*/
        speaker.setSelected(false);
        // Starting unselected matches speakerOn being false; changeVoice keeps the two in step.
        speaker.setOnClickListener(this);
        definition.setOnClickListener(this);
        /*云台方向控制-----------*/
        direction.setCallback(callback);

        swith_iv.setOnClickListener(this);
        screenshot.setOnClickListener(this);
        btn_focus.setOnClickListener(this);
        // Talk is driven by touch down and up through speekerShort rather than a click, so it
        // lasts only while the button is held.
        play_speeker_out.setOnTouchListener(new speekerShort());
        // Every change, whether checked or unchecked, sends the same mirror request on channel 1
        // with command 2.
        playback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMirror(MyApplication.getInstance().getYStoken(), deviceSerial, 1, 2);
            }
        });
        // Checking starts a timestamped local recording and the timer; unchecking stops it.
        // onDestroy also reads this box to decide whether a recording is still open.
        picture_recording.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startLocalRecordWithFile();
                } else {
                    stopLocalRecord();
                }
            }
        });

        // Shown until the player reports live success.
        pb.setVisibility(View.VISIBLE);

    }

    //根据屏幕方向设置播放区域大小
    private void setSurfaceSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager WM = getWindowManager();

        WM.getDefaultDisplay().getMetrics(dm);

        // A display that is not wider than tall gets a fixed 400×225 dp surface (a 16:9 box) with
        // the controls and direction pad visible. Otherwise the controls are hidden and the
        // surface takes its size from the DensitySize helpers.
        if (!mOrientationDetector.isWideScrren()) {

            control_lay.setVisibility(View.VISIBLE);
            direction_rl.setVisibility(View.VISIBLE);
            swith_iv.setVisibility(View.VISIBLE);
            layoutParams.height = DensityUtil.dip2px(this, 225);
            layoutParams.width = DensityUtil.dip2px(this, 400);
            surfaceView.setLayoutParams(layoutParams);
        } else {
            control_lay.setVisibility(View.GONE);
            direction_rl.setVisibility(View.GONE);
            swith_iv.setVisibility(View.VISIBLE);
            layoutParams.height = DensitySize.getDpi(this);
            layoutParams.width = DensitySize.getScreenWidth(this);
            surfaceView.setLayoutParams(layoutParams);
        }

    }

    /**
     * 开始播放
     */
    private void startRealPlay(String deviceSerial, int cameraNo) {
        // Any existing player is stopped and released first, so only one player holds the surface
        // and handler. This path runs on every start: surface creation, resume and video-level
        // changes.
        if (mEZPlayer != null) {
            mEZPlayer.stopRealPlay();
            mEZPlayer.release();
        }
        //根据序列号和channelNo来实例化
        mEZPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, cameraNo);
        // createPlayer may return null. mEZPlayer then stays null, and the null-checked paths
        // (capture, stop, talk, onDestroy) skip the player.
        if (mEZPlayer == null)
            return;

        // Verify code, handler and surface are all set before startRealPlay, so the stream can be
        // decoded, drawn and its results reported to handleMessage. Sound is opened right after
        // the start.
        mEZPlayer.setPlayVerifyCode(verifyCode);
        mEZPlayer.setHandler(mHandler);
        mEZPlayer.setSurfaceHold(mRealPlaySh);//根据SurfaceView来设置
        mEZPlayer.startRealPlay();
        mEZPlayer.openSound();

    }

    /**
     * 停止播放
     */
    private void stopRealPlay() {
        // Only stops the stream and keeps the player object; the next startRealPlay or onDestroy
        // releases it.
        if (mEZPlayer != null) {
            mEZPlayer.stopRealPlay();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The preset button hands off to setFocusPiont, which either clears the stored preset
            // and re-adds one, or adds one directly.
            case R.id.btn_focus:

                //设置预置点
                setFocusPiont(deviceSerial);

                break;

            // Opens the definition popup, whose choice ends in setVideoLevel and a stream restart.
            case R.id.definition:
                //清晰度选择
                showVideoLevelDailog();
                break;
            case R.id.screenshot:
                //截屏
                capturePicture();
                break;
            case R.id.microphone:
                //声音开关
                changeVoice();
                break;

            case R.id.swith_iv:
                //播放界面的全屏按钮
                Log.d(TAG, "被点击了");
                // The toggle reads the requested orientation, not the actual one. A landscape
                // request flips back to portrait and clears FLAG_FULLSCREEN; any other value, such
                // as unspecified or sensor, requests landscape and sets fullscreen.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;

            // Back arrow closes the activity; onDestroy then releases the player.
            case R.id.iv_title_left:
                //返回
                finish();
                break;
            default:

                break;
        }
    }

    /**
     * 声音开关
     */
    private void changeVoice() {
        //打开声音
        if (!speakerOn) {
            // speakerOn records what this method last did, and the speaker view's selected state
            // mirrors it, so each tap flips between openSound and closeSound.
            mEZPlayer.openSound();

            speakerOn = true;
            speaker.setSelected(true);
        } else {//关闭声音
            mEZPlayer.closeSound();
            speakerOn = false;
            speaker.setSelected(false);
        }
    }

    /**
     * 用于设置设备osd名称
     *
     * @param accessToken 通过获取流媒体token,获取accessToken
     */
    private void getVersion(String accessToken, String deviceSerial) {
        // Posts an OSD-name update for this serial on channel 1 with a fixed name value. The
        // response is only logged, with code "200" compared as a string and an empty code ignored.
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("deviceSerial", deviceSerial);
        params.put("osdName", "993861");
        params.put("channelNo", "1");


        HttpUtils.post()// 请求方式
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/update/osd/name"))// 请求地址
                .params(params)
                .build()// 建立请求
                .execute(new BaseCallback<GetYSVersionBean>(GetYSVersionBean.class) {
                    @Override
                    public void onResponse(ObjectResult<GetYSVersionBean> result) {
                        if (!TextUtils.isEmpty(result.getCode()))
                            if (result.getCode().equals("200")) {
                                AppLog.e("EEEE ");
                            }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());

                    }
                });

    }

    /**
     * 捕获图片
     */
    private void capturePicture() {
        // Without a player there is nothing to capture, so the tap is ignored.
        if (mEZPlayer == null) {
            return;
        }
        // The file name comes from Utils.getCurrentTime(0) and sits under the screenshot directory
        // with a .PNG extension; the SDK writes the image itself.
        String picName = Utils.getCurrentTime(0);//文件名
        String strDir = Manager.Path_ScreenShotpic + File.separator + picName + ".PNG";

        mEZPlayer.capturePicture(strDir);


    }

    /**
     * 开始录像
     */
    private void startLocalRecordWithFile() {
        // The timer restarts from zero for each new recording.
        recordtime = 0;
        String picName = Utils.getCurrentTime(0);//文件名
        // The video goes to the record directory as a timestamped .mp4.
        String strFileName = Manager.Path_record_video + File.separator + picName + ".mp4";

        mEZPlayer.startLocalRecordWithFile(strFileName);
        play_camera_image.setVisibility(View.VISIBLE);
        tv_record_time.setVisibility(View.VISIBLE);
        // The first tick fires at once and shows 00:00:00; each tick then schedules the next one a
        // second later for as long as the box stays checked.
        record_timeHandler.sendEmptyMessage(TIMEMESSAGE);

    }

    /**
     * 结束录像
     */
    private void stopLocalRecord() {
        // Hiding the indicator is enough to stop the timer. When unchecking the box calls this,
        // the next pending tick sees the box unchecked and does not reschedule.
        mEZPlayer.stopLocalRecord();
        play_camera_image.setVisibility(View.GONE);
        tv_record_time.setVisibility(View.GONE);


    }

    /**
     * 图像质量
     */
    private void showVideoLevelDailog() {
        // The popup opens with the current mode highlighted.
        int select = mode;

        //根据当前的清晰度来进行显示
        mMessagePopupWindow = new DefinitionPopupWindow(this, select);

        mMessagePopupWindow.getContentView().measure(0, 0);
        int[] location = new int[2];
        definition.getLocationOnScreen(location);
        View view = View.inflate(this, R.layout.definition_popupwindow, null);
        view.measure(0, 0);

        // Drops down from the definition label but shifted up by 4.5 label heights, so it opens
        // above the label. For example, a 40 px label gives a y offset of -180.
        mMessagePopupWindow.showAsDropDown(definition, 0, -(int) (definition.getHeight() * 4.5));


        mMessagePopupWindow.setOnPuClickListener(new DefinitionPopupWindow.OnPuClickListener() {
            @Override
            public void remindgClick(int mode) {
                // Maps popup modes to SDK levels: 1 (超清) to 2, 2 (高清) to 1, and 3 (标清) to 0. Any
                // other mode only dismisses the popup and updates the stored mode without changing
                // the stream.
                mMessagePopupWindow.setIndext(mode);
                mMessagePopupWindow.dismiss();
                EZPlayerActivity.this.mode = mode;

                if (mode == 1) {
                    definition.setText("超清");
                    setVideoLevel(deviceSerial, cameraNo, 2);
                } else if (mode == 2) {
                    definition.setText("高清");
                    setVideoLevel(deviceSerial, cameraNo, 1);
                } else if (mode == 3) {
                    definition.setText("标清");
                    setVideoLevel(deviceSerial, cameraNo, 0);
                }


            }
        });
    }

    private void setVideoLevel(String deviceSerial, int cameraNo, int vediomode) {
        // The SDK call runs on a ThreadManager worker. On success it posts
        // MSG_SET_VEDIOMODE_SUCCESS to mHandler, which restarts the stream. A BaseException is
        // only printed, so the stream keeps playing at its old level.
        ThreadManager.execute(() -> {
            try {
                EZOpenSDK.getInstance().setVideoLevel(deviceSerial, cameraNo, vediomode);

                Message msg = Message.obtain();
                msg.what = MSG_SET_VEDIOMODE_SUCCESS;
                mHandler.sendMessage(msg);
            } catch (BaseException e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Same worker pattern as setVideoLevel but with no message back; a BaseException is only
     * printed.
     */
    private void controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                            EZConstants.EZPTZAction action, int speed) {
        ThreadManager.execute(() -> {
            try {
                EZOpenSDK.getInstance().controlPTZ(deviceSerial, cameraNo, command, action, speed);
            } catch (BaseException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Each direction move records its code in action and sends a START command at speed 1.
     * actionUp sends the matching STOP and resets action. Center move and click do nothing.
     */
    private CircleViewByImage.ActionCallback callback = new CircleViewByImage.ActionCallback() {

        @Override
        public void centerMove() {

        }

        @Override
        public void centerClick() {
        }

        @Override
        public void forwardMove() {
            action = 1;
            controlPTZ(deviceSerial, cameraNo,
                    EZConstants.EZPTZCommand.EZPTZCommandUp,
                    EZConstants.EZPTZAction.EZPTZActionSTART,
                    1);
        }

        @Override
        public void backMove() {
            action = 2;
            controlPTZ(deviceSerial, cameraNo,
                    EZConstants.EZPTZCommand.EZPTZCommandDown,
                    EZConstants.EZPTZAction.EZPTZActionSTART,
                    1);
        }

        @Override
        public void leftMove() {
            action = 3;
            controlPTZ(deviceSerial, cameraNo,
                    EZConstants.EZPTZCommand.EZPTZCommandLeft,
                    EZConstants.EZPTZAction.EZPTZActionSTART,
                    1);
        }

        @Override
        public void rightMove() {
            action = 4;
            controlPTZ(deviceSerial, cameraNo,
                    EZConstants.EZPTZCommand.EZPTZCommandRight,
                    EZConstants.EZPTZAction.EZPTZActionSTART,
                    1);
        }

        @Override
        public void actionUp() {
            //停止方向活动
            switch (action) {
                // Only the direction last started gets a STOP; with action at -1, no case matches
                // and nothing is sent.
                case 1:
                    controlPTZ(deviceSerial, cameraNo,
                            EZConstants.EZPTZCommand.EZPTZCommandUp,
                            EZConstants.EZPTZAction.EZPTZActionSTOP,
                            1);
                    break;
                case 2:
                    controlPTZ(deviceSerial, cameraNo,
                            EZConstants.EZPTZCommand.EZPTZCommandDown,
                            EZConstants.EZPTZAction.EZPTZActionSTOP,
                            1);
                    break;
                case 3:
                    controlPTZ(deviceSerial, cameraNo,
                            EZConstants.EZPTZCommand.EZPTZCommandLeft,
                            EZConstants.EZPTZAction.EZPTZActionSTOP,
                            1);
                    break;
                case 4:
                    controlPTZ(deviceSerial, cameraNo,
                            EZConstants.EZPTZCommand.EZPTZCommandRight,
                            EZConstants.EZPTZAction.EZPTZActionSTOP,
                            1);
                    break;
            }
            // Resetting here means a second actionUp in a row sends no further stop.
            action = -1;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "EEEE  -- onConfigurationChanged");

        // Portrait restores the status view, controls and the 400×225 dp surface. Landscape hides
        // them and sizes the surface from the DensitySize helpers. Unlike setSurfaceSize, this
        // keys off newConfig.orientation, toggles mergerStatus and centers the surface in its
        // parent.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mergerStatus.setVisibility(View.VISIBLE);

            control_lay.setVisibility(View.VISIBLE);
            direction_rl.setVisibility(View.VISIBLE);
            swith_iv.setVisibility(View.VISIBLE);
            layoutParams.height = DensityUtil.dip2px(this, 225);
            layoutParams.width = DensityUtil.dip2px(this, 400);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(layoutParams);
            Log.d(TAG, " -- onConfigurationChanged  可以在竖屏方向 to do something");
        } else {
            mergerStatus.setVisibility(View.GONE);

            control_lay.setVisibility(View.GONE);
            direction_rl.setVisibility(View.GONE);
            swith_iv.setVisibility(View.VISIBLE);

            layoutParams.height = DensitySize.getDpi(this);
            layoutParams.width = DensitySize.getScreenWidth(this);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(layoutParams);
            Log.e(TAG, " -- onConfigurationChanged  可以在横屏方向 to do something");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder goes to the current player, then startRealPlay releases that player and
        // builds a fresh one on this holder. When onResume has also just started play, the later
        // of the two starts replaces the earlier player.
        if (mEZPlayer != null)
            mEZPlayer.setSurfaceHold(holder);
        mRealPlaySh = holder;

        startRealPlay(deviceSerial, cameraNo);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Keeps the holder current across size or format changes without restarting the stream.
        if (mEZPlayer != null)
            mEZPlayer.setSurfaceHold(holder);
        mRealPlaySh = holder;

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is detached but the player is kept alive; the holder stays null until the
        // next surfaceCreated.
        if (mEZPlayer != null)
            mEZPlayer.setSurfaceHold(null);
        mRealPlaySh = null;

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages arriving after finish() are ignored. Every path returns false.
        if (isFinishing()) {
            return false;
        }

        switch (msg.what) {

            case MSG_SET_VEDIOMODE_SUCCESS:
                // Stops the stream, blocks this handler's thread for 500 ms, then rebuilds the
                // player so the new video level is used.
                stopRealPlay();
                SystemClock.sleep(500);

                startRealPlay(deviceSerial, cameraNo);
                break;


            // obj is a string such as "1280:720", which splits into 1280 and 720. A non-String
            // obj, a missing colon or a non-numeric part lands in the catch and is logged.
            case 134:
                //视频尺寸变化，obj 为 "宽:高"
                try {
                    String msgobj = (String) msg.obj;
                    String[] vediosize = msgobj.split(":");
                    int imgWidth = Integer.parseInt(vediosize[0]);
                    int imgHeight = Integer.parseInt(vediosize[1]);
                    AppLog.e("EEEE 1");
                } catch (Exception e) {
                    AppLog.e("EEEE 2");
                    e.printStackTrace();
                }

                break;

            // Live success. isPlay lets onResume restart the stream after a stop, and the progress
            // bar is hidden.
            case 102:
                //直播成功
                isPlay = true;
                pb.setVisibility(View.GONE);
                break;
            // Live failure. The error fields are read and logged, and the progress bar stays
            // visible.
            case 103:
                //直播失败
                ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                int eno = errorInfo.errorCode;
                String mId = errorInfo.moduleCode;
                String des = errorInfo.description;
                String sulution = errorInfo.sulution;
                AppLog.e("EEEE " + errorInfo.toString());
                break;

        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells onResume that the activity went to the background, so a later resume restarts the
        // stream.
        isonStop = true;
    }

    /**
     * Stops recording, voice talk and the record timer, then releases the player currently held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending timer ticks are dropped first, so record_timeHandler cannot reschedule itself or
        // touch views after destruction.
        record_timeHandler.removeCallbacksAndMessages(null);
        if (mEZPlayer != null) {
            if (picture_recording.isChecked()) {
                mEZPlayer.stopLocalRecord();
            }
            mEZPlayer.stopVoiceTalk();
            mEZPlayer.release(); //释放播放器
        }
    }

    /**
     * 镜像
     */
    private void setMirror(String accessToken, String deviceSerial, int channelNo, int command) {
        // Posts the mirror command with the stored token. Only code "200" shows a toast; any other
        // code or error is only logged.
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("deviceSerial", deviceSerial);
        params.put("channelNo", channelNo + "");
        params.put("command", command + "");


        HttpUtils.post()// 请求方式
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/ptz/mirror"))// 请求地址
                .params(params)
                .build()// 建立请求
                .execute(new BaseCallback<YStokenBean>(YStokenBean.class) {
                    @Override
                    public void onResponse(ObjectResult<YStokenBean> result) {
                        AppLog.e("EEEEEEEEQQQ " + result.getCode());
                        if (!TextUtils.isEmpty(result.getCode()))
                            if (result.getCode().equals("200")) {
                                ToastUtils.showToast("设置成功！");
                            }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
                    }
                });

    }


    /**
     * 设置预置点：已有则先清除再添加，没有则直接添加
     */
    private void setFocusPiont(String deviceSerial) {
        // Looks up this user's local records for the serial and uses only the first. With no
        // record, nothing is sent.
        List<Device> devices = DeviceDao.getInstance().getDevicesByDeviceSerial(coreManager.getSelf().getUserId(), deviceSerial);
        if (devices != null && devices.size() > 0) {
            Device de = devices.get(0);
            // A stored focus point leads to clear-then-add, with the record's device id as the
            // serial. With none stored, a preset is added directly on channel 1.
            if (de != null && !TextUtils.isEmpty(de.getFocusPoint())) {
                //清除预置点
                clearPreset(MyApplication.getInstance().getYStoken(), de.getDeviceId(), 1, de.getFocusPoint());
            } else if (de != null && TextUtils.isEmpty(de.getFocusPoint())) {
                addPreset(MyApplication.getInstance().getYStoken(), deviceSerial, 1);
            }

        }

    }

    /**
     * 添加预置点
     */
    private void addPreset(String accessToken, String deviceSerial, int channelNo) {
        // On "200" the returned index is saved and the camera is moved there. Code "60020" shows
        // an unsupported-command toast, and any other code is only logged.
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("deviceSerial", deviceSerial);
        params.put("channelNo", channelNo + "");


        HttpUtils.post()// 请求方式
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/preset/add"))// 请求地址
                .params(params)
                .build()// 建立请求
                .execute(new BaseCallback<AddYSPresetBean>(AddYSPresetBean.class) {
                    @Override
                    public void onResponse(ObjectResult<AddYSPresetBean> result) {
                        AppLog.e("EEEEEEEEQQQ " + result.getCode());
                        if (!TextUtils.isEmpty(result.getCode()))
                            if (result.getCode().equals("200")) {
                                // The index the server returns for the new preset is kept as the
                                // device's preset and sent to movePreset on channel 1.
                                DeviceDao.getInstance().updateDeviceFocusPoint(coreManager.getSelf().getUserId(), deviceSerial, result.getData().getIndex() + "");
                                movePreset(accessToken, deviceSerial, 1, result.getData().getIndex() + "");
                                AppLog.e("EEEEEQQQ " + result.getData().getIndex());
                            } else if (!TextUtils.isEmpty(result.getCode()))
                                if (result.getCode().equals("60020")) {
                                    ToastUtils.showToast("不支持该命令！");
                                }


                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
                    }
                });
    }

    /**
     * 移动到预置点
     *
     * @param index 预设点索引
     */
    private void movePreset(String accessToken, String deviceSerial, int channelNo, String index) {
        // Turns the camera to the given preset index. Code "200" and "60020" each show a toast;
        // other codes and errors are only logged.
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("deviceSerial", deviceSerial);
        params.put("channelNo", channelNo + "");
        params.put("index", index);


        HttpUtils.post()// 请求方式
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/preset/move"))// 请求地址
                .params(params)
                .build()// 建立请求
                .execute(new BaseCallback<AddYSPresetBean>(AddYSPresetBean.class) {
                    @Override
                    public void onResponse(ObjectResult<AddYSPresetBean> result) {
                        AppLog.e("EEEEEEEEQQQ " + result.getCode());
                        if (!TextUtils.isEmpty(result.getCode()))
                            if (result.getCode().equals("200")) {
                                ToastUtils.showToast("设置成功！");

                            } else if (!TextUtils.isEmpty(result.getCode()))
                                if (result.getCode().equals("60020")) {
                                    ToastUtils.showToast("不支持该命令！");
                                }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
                    }
                });
    }

    /**
     * 清除预置点，成功后重新添加
     *
     * @param index 预设点索引
     */
    private void clearPreset(String accessToken, String deviceSerial, int channelNo, String index) {
        // If the clear fails, the old index stays in the local record, so the next press tries to
        // clear it again. If it succeeds, addPreset overwrites the stored index.
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("deviceSerial", deviceSerial);
        params.put("channelNo", channelNo + "");
        params.put("index", index);


        HttpUtils.post()// 请求方式
                .url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/preset/clear"))// 请求地址
                .params(params)
                .build()// 建立请求
                .execute(new BaseCallback<AddYSPresetBean>(AddYSPresetBean.class) {
                    @Override
                    public void onResponse(ObjectResult<AddYSPresetBean> result) {
                        AppLog.e("EEEEEEEEQQQ " + result.getCode());
                        if (!TextUtils.isEmpty(result.getCode()))
                            if (result.getCode().equals("200")) {
                                // Re-adds on channel 1 with a freshly read token rather than the
                                // accessToken argument, and with the same serial value this call
                                // received.
                                addPreset(MyApplication.getInstance().getYStoken(), deviceSerial, 1);
                            }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
                    }
                });
    }

    // 按住说话：按下开始对讲，抬起或取消时停止
    class speekerShort implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for ACTION_DOWN is what lets this listener receive the matching UP or
            // CANCEL, so talk always stops when the finger lifts. Sound is reopened on press, and
            // the animation view shows only while the button is held.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    if (mEZPlayer != null) {
                        pg_speeker.setVisibility(View.VISIBLE);
                        mEZPlayer.startVoiceTalk();
                        mEZPlayer.openSound();

                    }

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mEZPlayer != null) {
                        pg_speeker.setVisibility(View.GONE);
                        mEZPlayer.stopVoiceTalk();
                    }
                    break;
            }

            return true;
        }
    }

    /**
     * Besides isWideScrren, it rounds sensor angles to quadrants. When the quadrant changes while
     * a fixed portrait or landscape orientation is requested, it switches the request to sensor so
     * device rotation takes over again.
     */
    public class MyOrientationDetector extends OrientationEventListener {

        /**
         * Last quadrant seen, in degrees (0, 90, 180 or 270); it starts at 0.
         */
        private int mLastOrientation = 0;
        private WindowManager mWindowManager;

        public MyOrientationDetector(Context context) {
            super(context);
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        /***
         * 是否宽屏
         *
         * @return 宽大于高时为 true
         */
        public boolean isWideScrren() {
            // Compares the current display size. For example, 1080×2340 gives false and 2340×1080
            // gives true; a square display counts as not wide.
            Display display = mWindowManager.getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);

            // 判断返回的点的坐标
            return outSize.x > outSize.y;
        }

        @Override
        public void onOrientationChanged(int orientation) {

            int newOrientation = getCurentOrientationEx(orientation);

            // Acts only on a quadrant change, so small tilts within one quadrant do nothing.
            if (newOrientation != mLastOrientation) {
                mLastOrientation = newOrientation;
                int currentOrientation = getRequestedOrientation();
                // Only a fixed portrait or landscape request is replaced. Once the request is
                // SENSOR, later quadrant changes leave it alone.
                if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }

            }
        }

        /**
         * Rounds an angle to the nearest quarter turn: 100 gives 90, 200 gives 180, 320 gives 0.
         * Anything below 45, including the -1 OrientationEventListener reports when the device
         * lies flat, gives 0.
         */
        private int getCurentOrientationEx(int orientation) {
            int newOrientation;
            if (orientation >= 315 || orientation < 45) {
                newOrientation = 0;
            } else if (orientation >= 45 && orientation < 135) {
                newOrientation = 90;
            } else if (orientation >= 135 && orientation < 225) {
                newOrientation = 180;
            } else if (orientation >= 225 && orientation < 315) {
                newOrientation = 270;
            } else {
                newOrientation = 0;
            }
            return newOrientation;
        }
    }

    /**
     * Message code for a timer tick, handled only by record_timeHandler.
     */
    private static final int TIMEMESSAGE = -2;

    /**
     * Formats recordtime as HH:MM:SS and ticks once a second. For example, 3725 gives 3725%60=5
     * ("05"), 3725/60%60=2 ("02") and 3725/3600=1 ("01"), so "01:02:05". Hours are not wrapped, so
     * 360000 seconds shows "100".
     */
    Handler record_timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TIMEMESSAGE:
                    String secTime = "";
                    String minTime = "";
                    String hourTime = "";
                    if (recordtime % 60 < 10) {
                        secTime = "0" + recordtime % 60;
                    } else {
                        secTime = recordtime % 60 + "";
                    }
                    if ((recordtime / 60 % 60) < 10) {
                        minTime = "0" + recordtime / 60 % 60;
                    } else {
                        minTime = recordtime / 60 % 60 + "";
                    }
                    if ((recordtime / 3600) < 10) {
                        hourTime = "0" + recordtime / 3600;
                    } else {
                        hourTime = recordtime / 3600 + "";
                    }

                    tv_record_time.setText(hourTime + ":" + minTime + ":" + secTime);
                    // The count advances after it is shown, so the first tick reads 00:00:00.
                    // Unchecking the box ends the loop at the next tick.
                    if (picture_recording.isChecked()) {
                        recordtime++;
                        record_timeHandler.sendEmptyMessageDelayed(
                                TIMEMESSAGE, 1000);
                    }
                    break;
            }
        }
    };
}
