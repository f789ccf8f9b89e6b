/*
 * Plays back one hour of a camera's on-device recordings through EZOpenSDK, with a seek bar
 * timeline, pinch zoom, snapshots and local recording. The date, hour, device serial and verify
 * code arrive as intent extras; surfaceCreated builds the EZPlayer, and each onResume searches the
 * device on a background thread for files between hh:00:00 and hh:59:59. When files are found,
 * EventBus hands them to haveEventBusHk on the main thread, which turns them into "start-end"
 * second offsets in timeList, paints them with drawHk, plays the first file and starts a
 * one-second timer. Each tick reaches playBackHandler, which moves the thumb to the player's OSD
 * time, while a released drag is snapped to a recorded second by seekTime and selectTime and
 * restarts playback from startTime. Playback only begins if the player exists when the event
 * arrives, because startPlayback returns at once on a null player.
 */
package com.ys7;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.talrezo.camera.utils.Manager;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.Commond;
import com.talrezo.view.MyAlertDialog;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.ndk.api.NetCore;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.util.LogUtil;
import com.ys7.bean.EZPlayRecordingActivityEvent;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own seek bar listener and surface callback; the surface callbacks create the player
 * or attach it to a new surface.
 */
public class EZPlayRecordingActivity extends Activity implements
        OnSeekBarChangeListener, OnClickListener, SurfaceHolder.Callback {
    private SurfaceView surfaceView;

    ImageView PlayStopBtn, ScreenShotBtn, PlayStopBtnLarge;
    ImageView play_camera_image;
    private TextView tv_title;
    TextView tv_nowtime, tv_netspeed;
    TextView tv_record_time;

    ImageView backBtn;

    CheckBox play_cameraBtn;
    CheckBox play_voiceBtn;// 声音

    char[] chs;
    /**
     * Minute and second of the position picked on the seek bar, written by onProgressChanged and
     * seekbartouch and combined into seekIndex as min * 60 + sec.
     */
    int min, sec;
    TextView time_text;
    private TextView tv_zoom;//放大倍数
    View layoutbottom;
    ProgressBar pb;
    /**
     * unitWidth is the pixel width of one timeline unit: bitmapWidth / partNum in draw, and
     * bitmapWidth / 3600, one unit per second, in drawHk.
     */
    public float screenWidth, unitWidth, bitmapWidth;
    private SeekBar seekBar;
    /**
     * Set by onStopTrackingTouch so that exactly one following timer tick skips the OSD update;
     * playBackHandler clears it on every tick.
     */
    boolean isSeek;
    private DisplayMetrics outMetrics;
    /**
     * Passed as the first argument of every NetCore.NMSendCmd call in this class.
     */
    private int index;
    ConnectivityManager cm;
    private String month, day, year, hour;
    boolean lockpb = false;

    private int pauseTime;

    /**
     * Number of equal cells in the placeholder timeline drawn by draw before any recordings are
     * known.
     */
    int partNum = 180;
    int IGNORENUM = 10;
    int ignore = IGNORENUM;
    /**
     * Seconds since the last tap on the video; DisappearThread adds one per second and the surface
     * click resets it to 0.
     */
    int count = 0;
    NetStateReceiver receiver;
    /**
     * Threshold for count: once count exceeds it, DisappearThread sends its message each second
     * until a tap resets count.
     */
    int time = 10;
    /**
     * Loop flag for DisappearThread; onDestroy clears it so the loop ends within about one second.
     */
    boolean disappearstatus = true;
    boolean layoutlock = false;
    boolean videolock = false;

    boolean seekbarlock = false;//是否正在拖动，做限制
    /**
     * 0 while the controls show the playing state, 1 after onPause shows the large play button.
     */
    private int play = 0;
    private long lastClickTime = 0;
    private long currentTime = 3001;
    /**
     * Chooses what the large play button sends: false sends a continue command, true sends a
     * request for the seek bar's time and then clears the flag.
     */
    private boolean bNeedSpecialPause = false;

    private int[] colors;

    private String TAG = "PlayRecordingActivity";

    boolean videoopen = false;
    boolean StartGetNetSpeed = false;
    boolean GetBytesInit = true;
    boolean wait = false;
    /**
     * Created in onCreate and held by seekbartouch while it resets startTime and restarts
     * playback.
     */
    private Lock lock;

    int ScreenShotcount = 0;
    final int ScreenShotMAX = 5;

    /**
     * Start of the requested hour (hh:00:00), used by handlePlayProgress as the zero point for
     * converting OSD time into seek bar seconds.
     */
    private Calendar calendarNewTime;
    /**
     * Seconds elapsed in the current local recording; reset to 0 when recording starts and shown
     * as HH:MM:SS by record_timeHandler.
     */
    private int recordtime = 0;

    int count2 =0;
    private int position;
    /**
     * One "start-end" entry per recording file, in seconds from the start of the hour (0 to 3599),
     * in the order of ezDeviceRecordFiles; drawHk, seekTime and selectTime all read it.
     */
    private List<String> timeList = new ArrayList<>();
    /**
     * Filled on a ThreadManager thread by searchRecordFileFromDevice and read on the main thread
     * by haveEventBusHk after the EventBus post.
     */
    List<EZDeviceRecordFile> ezDeviceRecordFiles = new ArrayList<>();
    private String deviceSerial = "";
    private String verifyCode;
    /**
     * startTime and endTime bound the searched hour; they are null until
     * searchRecordFileFromDevice first runs, and seekbartouch changes startTime's minute and
     * second to seek.
     */
    private Calendar startTime;
    private Calendar endTime;
    private SurfaceHolder mRealPlaySh;
    private EZPlayer mEZPlayer = null;
    private SoundPool soundPool;
    private Handler mHandler = null;
    /**
     * Timer and task that post the one-second update message; startUpdateTimer and stopUpdateTimer
     * replace or cancel them as a pair.
     */
    private Timer mUpdateTimer = null;
    private TimerTask mUpdateTimerTask = null;

    private String mRecordTime = null;

    /**
     * init must run before tv_title is used below, because init is where tv_title is looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log(1, TAG, "---onCreate into");
        setContentView(R.layout.activity_ezplaypecording);
        // Registered before onResume starts the search, so the event posted when recordings are
        // found always has a subscriber.
        EventBus.getDefault().register(this);
        init();

        receiver = new NetStateReceiver();
        // onReceive is delivered later on the main thread, so it sees cm, which is assigned on the
        // next line.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        lock = new ReentrantLock();

        // The extras are shown as given, without zero padding, followed by ":00:00".
        tv_title.setText(year + "-" + month + "-" + day + " " + hour + ":00:00");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Formats recordtime as zero-padded HH:MM:SS; for example 3725 gives 3725 % 60 = 5, (3725 /
     * 60) % 60 = 2 and 3725 / 3600 = 1, shown as "01:02:05". It reposts itself every 1000 ms only
     * while the record box is checked, so unchecking ends the chain after one more tick.
     */
    Handler record_timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == -2){
                String Second = "";
                String Minute = "";
                String Hour = "";
                if(recordtime%60 < 10){
                    Second = "0" + recordtime%60;
                }else {
                    Second = recordtime%60 + "";
                }
                if((recordtime/60)%60 < 10){
                    Minute = "0" + (recordtime/60)%60;
                }else {
                    Minute = (recordtime/60)%60 + "";
                }
                if(recordtime/3600 < 10){
                    Hour = "0" + recordtime/3600;
                }else {
                    Hour = recordtime/3600 + "";
                }
                tv_record_time.setText(Hour +":"+ Minute + ":" + Second);
                // The text is set before the increment, so the first tick after a start shows
                // 00:00:00.
                if(play_cameraBtn.isChecked()){
                    recordtime++;
                    sendEmptyMessageDelayed(-2, 1000);
                }
            }
        }
    };

    /**
     * Looks up views, wires their listeners and reads the intent extras; it must run before any
     * method that touches these views or the date strings.
     */
    private void init() {
        Utils.log(1, TAG, "---init into");
        outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        seekBar = (SeekBar) findViewById(R.id.play_record_seek);
        seekBar.setOnSeekBarChangeListener(this);
        // The touch listener always returns false, so the SeekBar still drags and reports
        // onStopTrackingTouch after seekbartouch has handled ACTION_UP.
        seekBar.setOnTouchListener(seekbartouch);

        // Posting delays the placeholder timeline until the queued message runs; drawHk later
        // replaces this drawable once recordings are found.
        seekBar.post(() -> draw());
        // These are color resource ids, not colors; draw and drawHk resolve them with
        // getResources().getColor.
        colors = new int[3];
        colors[0] = R.color.play_green;
        colors[1] = R.color.play_red;
        colors[2] = R.color.play_gay;
        tv_nowtime = (TextView) findViewById(R.id.tv_nowtime);

        Intent intent = getIntent();
        // Appending "" turns a missing extra into the text "null", which Integer.parseInt below
        // rejects with a NumberFormatException.
        hour = intent.getStringExtra("hour") + "";
        year = intent.getStringExtra("year") + "";
        month = intent.getStringExtra("month") + "";
        day = intent.getStringExtra("day") + "";
        deviceSerial = intent.getStringExtra("deviceSerial");
        verifyCode = intent.getStringExtra("verifyCode");
        calendarNewTime = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1. Only the fields up to the second are
        // set here, so the millisecond from Calendar.getInstance remains.
        calendarNewTime.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), 0, 0);
        pb = (ProgressBar) findViewById(R.id.progressBar1);
        time_text = (TextView) findViewById(ezviz.ezopensdkcommon.R.id.time_text);
        tv_netspeed = (TextView) findViewById(R.id.tv_netspeed);

        ScreenShotBtn = (ImageView) findViewById(R.id.play_record_shotBtn);
        ScreenShotBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                capturePicture();
            }
        });
        // The click listener body is empty and the button is made non-clickable at the end of
        // init; elsewhere only its image changes to mirror the play state.
        PlayStopBtn = (ImageView) findViewById(R.id.play_record_playBtn);
        PlayStopBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        PlayStopBtnLarge = (ImageView) findViewById(R.id.play_pause_img);
        PlayStopBtnLarge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example of the positioned request: progress 125 gives min 2 and sec 5, sent with
                // the year, month, day and hour strings.
                if (!bNeedSpecialPause) {
                    String str = Commond.REC_CONTINUE();
                    NetCore.NMSendCmd(index, 850, str, str.length());
                } else {
                    int min = seekBar.getProgress() / 60;
                    int sec = seekBar.getProgress() % 60;
                    String str = Commond.REC_REQ_CMD_BODY(year, month, day, hour, min + "", sec + "");
                    NetCore.NMSendCmd(index, 842, str, str.length());
                    bNeedSpecialPause = false;
                }
                // The record and sound boxes stay disabled until stopRecord enables them again.
                PlayStopBtnLarge.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                play_cameraBtn.setClickable(false);
                play_voiceBtn.setClickable(false);
                // Marks the playing state, matching the stop icon set on the next line.
                play = 0;
                PlayStopBtn.setImageResource(R.drawable.record_stop);

            }
        });
        play_cameraBtn = (CheckBox) findViewById(R.id.play_cameraBtn);
        play_camera_image = (ImageView)findViewById(R.id.record_camera_image);
        tv_record_time = (TextView)findViewById(R.id.tv_record_time);
        play_cameraBtn.setOnClickListener(this);
        // Checking starts a local recording and unchecking stops it, so stopRecord's
        // setChecked(false) also stops a running recording through this listener; setting an
        // unchanged state fires no callback.
        play_cameraBtn
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean arg1) {
                        if (arg1) {
                            startLocalRecordWithFile();
                        } else {
                            stopLocalRecord();
                        }
                    }
                });

        play_voiceBtn = (CheckBox) findViewById(R.id.play_voiceBtn);
        // Checked means sound off: checking calls closeSound and unchecking calls openSound,
        // matching startRealPlay, which opens sound with the box unchecked.
        play_voiceBtn
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean arg1) {
                        if (arg1) {
                            mEZPlayer.closeSound();
                        } else {
                            mEZPlayer.openSound();
                        }
                    }
                });
        backBtn = (ImageView) findViewById(R.id.play_record_back);
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppLog.e("EEEE");
                finish();
            }
        });

        layoutbottom = findViewById(R.id.play_record_layoutbottom);

        layoutbottom.setVisibility(View.VISIBLE);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
        // Clicks still arrive even though a touch listener is set, because textrueviewtouch
        // returns false.
        surfaceView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (layoutbottom.getVisibility() == View.VISIBLE) {
                    layoutbottom.setVisibility(View.GONE);
                } else {
                    layoutbottom.setVisibility(View.VISIBLE);
                }

                // Restarting the idle counter means DisappearThread waits another full interval
                // before sending its message again.
                count = 0;
            }
        });
        surfaceView.setOnTouchListener(textrueviewtouch);
        mRealPlaySh = surfaceView.getHolder();
        mRealPlaySh.addCallback(this);
        // DisappearThread overrides start, so this hands the object to ThreadManager as a Runnable
        // rather than starting a thread of its own.
        new DisappearThread().start();
        PlayStopBtn.setClickable(false);

        tv_zoom = (TextView) findViewById(R.id.tv_zoom);
        tv_title = (TextView) findViewById(R.id.tv_title);
        backBtn.setClickable(true);
        Utils.log(1, TAG, "---init out");
    }

    //录像
    private void startLocalRecordWithFile() {
        // Recording needs a player; without one only the failure toast is shown.
        if (mEZPlayer == null){
            ToastUtils.showToast("录制视屏失败！");
            return;
        }
        // The callback is installed before recording starts so that a failure during the download
        // reports through the toast.
        mEZPlayer.setStreamDownloadCallback(new EZOpenSDKListener.EZStreamDownloadCallback() {
            @Override
            public void onSuccess(String sFileName) {
                LogUtil.i(TAG, "EZStreamDownloadCallback onSuccess " + sFileName);
            }

            @Override
            public void onError(EZOpenSDKListener.EZStreamDownloadError error) {
                ToastUtils.showToast("录制视屏失败！");
            }
        });
        // The counter is reset before the first tick, which is sent immediately below, so the
        // display starts at 00:00:00.
        recordtime = 0;
        String filename = Utils.getCurrentTime(0);
        String path = Manager.Path_record_video + File.separator + filename
                + ".mp4";
        mEZPlayer.startLocalRecordWithFile(path);
        play_camera_image.setVisibility(View.VISIBLE);
        tv_record_time.setVisibility(View.VISIBLE);
        record_timeHandler.sendEmptyMessage(-2);
    }
    /**
     * Stops the player's recording and hides the indicator; the timer chain in record_timeHandler
     * ends itself because the box is no longer checked.
     */
    private void stopLocalRecord(){
        mEZPlayer.stopLocalRecord();
        play_camera_image.setVisibility(View.GONE);
        tv_record_time.setVisibility(View.GONE);

    }

    /**
     * 图片抓拍
     */
    private void capturePicture() {
        // Without a player no picture is taken and no toast is shown.
        if (mEZPlayer == null) {
            return;
        }
        String filename = Utils.getCurrentTime(0);
        String path = Manager.Path_ScreenShotpic + File.separator + filename + ".PNG";
        // A return of 0 is treated as success; any other value shows the failure toast.
        int nRet = mEZPlayer.capturePicture(path);
        if (nRet == 0) {
            ToastUtils.showToast("截图成功！");
        } else {
            ToastUtils.showToast("截图失败！");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mEZPlayer != null) {
            // When the surface is recreated, for example on returning to the activity, the
            // existing player is moved onto the new holder.
            mEZPlayer.setSurfaceHold(holder);
        }
        // Stored for startRealPlay, which hands mRealPlaySh to a newly created player.
        mRealPlaySh = holder;
        // A player is created the first time the surface is created; later surfaces are attached
        // to it above. Playback itself starts from haveEventBusHk once recordings are found.
        if (mEZPlayer == null) {
            startRealPlay(deviceSerial, 1);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Paints the placeholder timeline: a 20 dp left margin (plus 0.5) is taken off the screen
     * width, and partNum equal grey cells fill the rest. For example, a width of 1080 and density
     * 3 give a margin of 60.5, bitmapWidth 1019.5 and unitWidth of about 5.66. Black tick marks at
     * every sixtieth of the width are drawn longer at multiples of ten. The thumb is scaled to
     * density * 5 wide and (int) height * 3 = 90 * 3 = 270 tall, since the cast binds before the
     * multiply.
     */
    private void draw() {
        float scale = outMetrics.density;
        float left = scale * 20 + 0.5F;

        bitmapWidth = screenWidth - left;
        unitWidth = bitmapWidth / partNum;
        float height = 90.5F;
        Bitmap bitmap = Bitmap.createBitmap((int) (bitmapWidth), (int) height,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        int u = 2;
        int i = 0;
        while (i < partNum) {
            paint.setColor(getResources().getColor(colors[u]));
            canvas.drawRect(unitWidth * i, 0, unitWidth * (i + 1), height, paint);
            i++;
        }


        paint.setColor(Color.BLACK);
        float tt = bitmapWidth / 60;
        float w = 1;
        for (int j = 0; j < 60; j++) {
            if (j % 10 == 0) {
                canvas.drawRect(j * tt - w, 0, j * tt, 27.15F, paint);
                canvas.drawRect(j * tt - w, 63.35F, j * tt,
                        height, paint);

            } else {
                canvas.drawRect(j * tt - w, 0, j * tt, 9.05F, paint);
                canvas.drawRect(j * tt - w, 81.45F, j * tt,
                        height, paint);
            }
        }


        Drawable draw = new BitmapDrawable(getResources(), bitmap);
        seekBar.setProgressDrawable(draw);

        Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb2);
        int density = (int) outMetrics.density;
        btm = Bitmap.createScaledBitmap(btm, density * 5, (int) height * 3, true);
        Drawable thumb = new BitmapDrawable(btm);
        seekBar.setThumb(thumb);
        Utils.log(1, TAG, " ========draw out");
    }

    /**
     * Repaints the timeline from timeList at one unit per second: red for recorded ranges and grey
     * for the gaps before, between and after them. With a width of 1019.5 (about 0.283 px per
     * second) and ["120-600", "900-3599"], this gives grey 0–34, red 34–170, grey 170–255, red
     * 255–1019 and grey to 1019.5. Entries that do not split into exactly two parts are skipped.
     */
    private void drawHk() {
        float scale = outMetrics.density;
        float left = scale * 20 + 0.5F;

        bitmapWidth = screenWidth - left;
        unitWidth = bitmapWidth / 3600;
        float height = 90.5F;
        Bitmap bitmap = Bitmap.createBitmap((int) (bitmapWidth), (int) height,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        AppLog.e("EEEE "+timeList.size());
        for (int i= 0; i < timeList.size(); i++){
            String[] split = timeList.get(i).split("-");
            if (split.length == 2){
                int start = Integer.parseInt(split[0]);
                int end = Integer.parseInt(split[1]);
                if (i == 0){
                    if (start > 0){
                        paint.setColor(getResources().getColor(colors[2]));
                        canvas.drawRect(unitWidth * (i), 0, unitWidth * start, height, paint);


                        paint.setColor(Color.RED);
                        canvas.drawRect(unitWidth * (start), 0, unitWidth * end, height, paint);

                        AppLog.e("EEEE "+unitWidth * (i)+"  "+unitWidth * start+ "  "+unitWidth * end);
                    }else {

                        paint.setColor(Color.RED);
                        canvas.drawRect(unitWidth * (start), 0, unitWidth * end, height, paint);

                        AppLog.e("EEEE "+unitWidth * (start)+"  "+unitWidth * end);
                    }
                    if (timeList.size() == 1){

                        paint.setColor(getResources().getColor(colors[2]));
                        canvas.drawRect(unitWidth * end, 0, unitWidth * 3600, height, paint);
                    }
                }else {

                    int end1 = Integer.parseInt(timeList.get(i-1).split("-")[1]);

                    if (start >= end1){
                        paint.setColor(getResources().getColor(colors[2]));
                        canvas.drawRect(unitWidth * end1, 0, unitWidth * start, height, paint);
                        AppLog.e("EEEE "+unitWidth * end1 + "  "+unitWidth * start);
                    }

                    paint.setColor(Color.RED);
                    canvas.drawRect(unitWidth * start, 0, unitWidth * end, height, paint);
                    AppLog.e("EEEE "+unitWidth * (start)+"  "+unitWidth * end);

                    if (i == timeList.size()-1 && end < 3600){
                        paint.setColor(getResources().getColor(colors[2]));
                        canvas.drawRect(unitWidth * end, 0, unitWidth * 3600, height, paint);
                        AppLog.e("EEEE "+unitWidth * (end)+"  "+unitWidth * 3600);
                    }

                }
            }
        }
        paint.setColor(Color.BLACK);
        float tt = bitmapWidth / 60;
        float w = 1;
        for (int j = 0; j < 60; j++) {
            if (j % 10 == 0) {
                canvas.drawRect(j * tt - w, 0, j * tt, 27.15F, paint);
                canvas.drawRect(j * tt - w, 63.35F, j * tt,
                        height, paint);

            } else {
                canvas.drawRect(j * tt - w, 0, j * tt, 9.05F, paint);
                canvas.drawRect(j * tt - w, 81.45F, j * tt,
                        height, paint);
            }
        }

        Drawable draw = new BitmapDrawable(getResources(), bitmap);
        seekBar.setProgressDrawable(draw);

        Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb2);
        int density = (int) outMetrics.density;
        btm = Bitmap.createScaledBitmap(btm, density * 5, (int) height * 3, true);
        Drawable thumb = new BitmapDrawable(btm);
        seekBar.setThumb(thumb);
        Utils.log(1, TAG, " ========draw out");
    }

    /**
     * Only user drags update the preview label; for example progress 754 gives 754 / 60 = 12 and
     * 754 % 60 = 34, shown as "12:34".
     */
    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
        if (arg2) {
            min = arg1 / 60;
            sec = arg1 % 60;
            time_text.setText((min > 9 ? min : "0" + min) + ":"
                    + (sec > 9 ? sec : "0" + sec));
            time_text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    /**
     * Pinch zoom and one-finger panning of the video, done with a ScaleAnimation that keeps its
     * end state; the zoom level lives in scale and the last applied level in flastscale.
     */
    OnTouchListener textrueviewtouch = new OnTouchListener() {
        float des1 = 0, des2 = 0;
        float scale = 1;
        float flastscale = 1;
        private Matrix matrix = new Matrix();
        private PointF midPoint;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Pointer count of this event, unrelated to the activity's idle counter of the same
            // name.
            int count = event.getPointerCount();

            // The finger distance is measured as |dx| + |dy|, and des1 holds the previous sample,
            // so each event zooms in or out by a fixed 0.02 step depending only on the direction
            // of change. des1 starts at 0, so the first sample ever counts as spreading.
            if (count == 2) {

                midPoint = mid(event);
                des2 = Math.abs(event.getX(0) - event.getX(1))
                        + Math.abs(event.getY(0) - event.getY(1));

                // The bounds keep scale between about 1 and 5: zooming in only from 4.99 or less
                // and zooming out only from 1.01 or more.
                if (des2 > des1) {
                    if (scale <= 4.99F)
                        scale += 0.02F;
                }
                if (des2 < des1) {

                    if (scale >= 1.01F)
                        scale -= 0.02F;
                }

                // On API 21 and above the zoom is shown as an animation from the previous level to
                // the new one, centred on the view.
                if (Build.VERSION.SDK_INT >= 21) {
                    ScaleAnimation scaleAnimation = new ScaleAnimation(
                            flastscale, scale, flastscale, scale,
                            v.getWidth() / 2, v.getHeight() / 2);
                    scaleAnimation.setFillAfter(true);// 设置动画结束后保持当前的位置（即不返回到动画开始前的位置）
                    surfaceView.startAnimation(scaleAnimation);

                } else {

                    matrix.set(surfaceView.getMatrix());
                    matrix.postScale(scale, scale, v.getWidth() / 2,
                            v.getHeight() / 2);// 相对于图片中心点缩放图片
                }

                // Every pinch moves the pan pivot back to the view's centre.
                x = v.getWidth() / 2;
                y = v.getHeight() / 2;

                des1 = des2;
                flastscale = scale;
                // Rounded half-up to two decimals for the label; for example 1.2000001 becomes 1.2
                // and shows " 1.2x ", while 1 or less clears the label.
                float zoom = new BigDecimal(flastscale).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                if (zoom > 1)
                    tv_zoom.setText(" " + zoom + "x ");
                else
                    tv_zoom.setText("");

                Utils.log(1, TAG, "onTouchEvent -" + flastscale);

            } else {
                // Panning only applies while zoomed in with one finger; ACTION_UP clears the
                // reference point so the next drag starts fresh.
                if (scale > 1 && count == 1) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        fx=fy=0;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // count2 skips move events: it counts up from 0, and the fifth move event
                        // (count2 == 4) pans and resets it.
                        if (count2 > 3) {

                            // fx and fy at 0 mean no reference point yet, so the first handled
                            // move only records the finger position.
                            if (fx == 0 && fy == 0) {
                                fx = event.getX();
                                fy = event.getY();
                            }
                            // The pivot moves opposite to the finger and is only updated if it
                            // stays inside the view; otherwise it stays where it was.
                            if (x - (event.getX() - fx) >= 0 && x - (event.getX() - fx) <= v.getWidth() && y - (event.getY() - fy) >= 0 && y - (event.getY() - fy) <= v.getHeight()) {
                                x -= (event.getX() - fx);
                                y -= (event.getY() - fy);
                            }

                            if (Build.VERSION.SDK_INT >= 21) {
                                ScaleAnimation scaleAnimation = new ScaleAnimation(
                                        flastscale, scale, flastscale, scale,
                                        x, y);
                                scaleAnimation.setFillAfter(true);// 设置动画结束后保持当前的位置（即不返回到动画开始前的位置）
                                surfaceView.startAnimation(scaleAnimation);

                            } else {

                                matrix.set(surfaceView.getMatrix());
                                matrix.postScale(scale, scale,
                                        x, y);
                            }

                            // The current finger position becomes the reference for the next
                            // handled move.
                            fx = event.getX();
                            fy = event.getY();
                            count2 = 0;
                        }else {
                            count2++;
                        }
                    } else {
                        // Any action other than ACTION_UP or ACTION_MOVE, such as ACTION_DOWN,
                        // restarts the move-skipping count.
                        count2 = 0;
                    }
                }
            }
            return false;
        }

        float fx = 0;
        float fy = 0;
        float x = 0;
        float y = 0;

        /**
         * 两点的中点
         */
        PointF mid(MotionEvent event) {
            // Average of the first two pointers' coordinates.
            float midx = event.getX(1) + event.getX(0);
            midx /= 2;
            float midy = event.getY(1) + event.getY(0);
            midy /= 2;
            return new PointF(midx, midy);
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the activity searches again and, if files are
        // found, restarts playback from the first file.
        searchRecordFileFromDevice(deviceSerial);
    }

    /**
     * Restores the controls after a seek: re-enables both boxes, unchecks the record box (which
     * stops a running recording through its listener) and hides the recording indicator.
     */
    void stopRecord() {
        Utils.log(1, TAG, "---stopRecord into");
        play_cameraBtn.setClickable(true);
        play_voiceBtn.setClickable(true);
        play_cameraBtn.setChecked(false);

        play_camera_image.setVisibility(View.GONE);
        tv_record_time.setVisibility(View.GONE);
    }

    /**
     * Only the controls change to the paused state; the player is not told to pause here.
     */
    @Override
    protected void onPause() {
        Utils.log(1, TAG, "---onPause into");
        PlayStopBtnLarge.setVisibility(View.VISIBLE);
        PlayStopBtn.setImageResource(R.drawable.record_play);
        pb.setVisibility(View.GONE);
        play = 1;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.log(1, TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        // The timer goes first so that no new update messages are posted; pending ones are then
        // removed before the player is stopped and released.
        stopUpdateTimer();
        playBackHandler.removeMessages(MSG_REMOTEPLAYBACK_GET_OSDTIME_SUCCEED);
        stopRealPlay();
        Utils.log(1, TAG, "---onDestroy into");
        EventBus.getDefault().unregister(this);
        back();
        wait = false;
        unregisterReceiver(receiver);
        // Ends the DisappearThread loop after its current one-second sleep.
        disappearstatus = false;
        if (soundPool != null) {
            soundPool.release();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Utils.log(1, TAG, "---onDestroy out");
        super.onDestroy();

    }

    class NetStateReceiver extends BroadcastReceiver {
        /**
         * On each connectivity change with an active network: Wi-Fi sets videoopen only while the
         * large play button is hidden; mobile and any other type show a data-usage prompt unless
         * the "alarm_wifi" preference is false. "Yes" stores false so the prompt is not shown
         * again, and "No" finishes the activity.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            NetworkInfo mobileInfo = cm.getActiveNetworkInfo();
            if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
                switch (mobileInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        mobileInfo.getSubtype();
                        // Preferences file "alarm" opened in mode 0 (private); "alarm_wifi"
                        // defaults to true, so the prompt is shown until the user accepts once.
                        final SharedPreferences sp = getSharedPreferences("alarm", 0);
                        if (sp.getBoolean("alarm_wifi", true)) {

                            final MyAlertDialog alert = new MyAlertDialog(context, "当前为非wifi环境,将产生大量流量,是否继续?", context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
                            alert.setYesClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    sp.edit().putBoolean("alarm_wifi", false).commit();
                                    videoopen = true;

                                    alert.getDialog().dismiss();
                                }
                            });
                            alert.setNoClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    videoopen = false;
                                    // Choosing not to continue on a metered network closes the
                                    // activity.
                                    back();
                                    alert.getDialog().dismiss();
                                }
                            });
                            alert.show();
                        } else {
                            if (PlayStopBtnLarge.getVisibility() != View.VISIBLE) {
                                videoopen = true;
                            }
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        if (PlayStopBtnLarge.getVisibility() != View.VISIBLE) {
                            videoopen = true;
                        }
                        break;

                    // Network types other than mobile and Wi-Fi follow the same prompt rules as
                    // mobile.
                    default:

                        final SharedPreferences sp2 = getSharedPreferences("alarm", 0);
                        if (sp2.getBoolean("alarm_wifi", true)) {

                            final MyAlertDialog alert = new MyAlertDialog(context, "当前为非wifi环境,将产生大量流量,是否继续?", context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
                            alert.setYesClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    sp2.edit().putBoolean("alarm_wifi", false).commit();
                                    videoopen = true;

                                    alert.getDialog().dismiss();
                                }
                            });
                            alert.setNoClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    videoopen = false;
                                    back();
                                    alert.getDialog().dismiss();
                                }
                            });
                            alert.show();
                        } else {
                            if (PlayStopBtnLarge.getVisibility() != View.VISIBLE) {
                                videoopen = true;
                            }
                        }
                        break;
                }
            }
        }

        /**
         * Dialog button listener that finishes the activity whichever button is pressed.
         */
        class myonlick implements DialogInterface.OnClickListener {
            Context context;

            public myonlick(Context context) {
                this.context = context;
            }

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                back();
            }
        }
    }

    /**
     * Idle watcher that runs as a task on ThreadManager: each second it increments count, and once
     * count exceeds time it sends message -5 to MainActivity's statushandler, once per second
     * until a tap resets count.
     */
    class DisappearThread extends Thread {
        /**
         * Hands this object to ThreadManager as a Runnable instead of starting a new thread.
         */
        public void start() {
            ThreadManager.execute(this);
        }

        /**
         * Sets the flag on entry, so the loop runs until onDestroy clears it.
         */
        public void run() {
            disappearstatus = true;
            while (disappearstatus) {
                if (count > time) {
                    Message m = new Message();
                    m.what = -5;
                    MainActivity.getInstance().statushandler.sendMessage(m);
                }

                SystemClock.sleep(1000);
                count++;
            }
        }
    }

    /**
     * The touch listener handles ACTION_UP before the SeekBar calls this, so seekIndex already
     * holds the snapped second. If seekbartouch found no video, seekIndex keeps its previous value
     * and the thumb returns there.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Makes the first tick of the new timer skip the OSD update, so the time from before the
        // seek does not pull the thumb back.
        isSeek = true;
        startUpdateTimer();
        seekBar.setProgress(seekIndex);
        AppLog.e("EEEE "+unitWidth+"  "+seekIndex+"  "+(min*60+sec));
    }

    /**
     * Returns the index of the first timeList range containing progress, with both ends included,
     * or -1. For example, with ["120-600", "900-3599"], 600 gives 0 and 700 gives -1.
     */
    private int seekTime(int progress){
        for (int i = 0; i < timeList.size(); i++){
            String[] s = timeList.get(i).split("-");
            if (s.length >= 2){
                if (s.length == 2){
                    int start = Integer.parseInt(s[0]);
                    int end = Integer.parseInt(s[1]);
                    if (progress >= start && progress <= end){
                        return i;
                    }
                }
            }
        }
        return -1;
    }
    /**
     * Snaps progress to a playable second: inside a range it returns progress, before the first
     * range or in a gap it returns the next range's start, and after the last range it returns
     * that range's start. With ["120-600", "900-3599"], 50 gives 120, 300 gives 300 and 700 gives
     * 900. Inside a single range it returns -1, which seekbartouch covers by checking seekTime
     * first.
     */
    private int selectTime(int progress){
        for (int i = 0; i < timeList.size(); i++){
            if (i == 0 && timeList.size() > 1){
                String[] s = timeList.get(i).split("-");
                String[] s1 = timeList.get(i + 1).split("-");
                // With at least two ranges, index 0 covers everything up to the second range's
                // start; a value equal to the first start returns that same start.
                if (progress >= 0 && progress <= Integer.parseInt(s[0])){
                    return Integer.parseInt(s[0]);
                }else if (progress > Integer.parseInt(s[0]) && progress <= Integer.parseInt(s[1])){
                    return progress;
                }else if (progress > Integer.parseInt(s[1]) && progress <= Integer.parseInt(s1[0])){
                    return Integer.parseInt(s1[0]);
                }
            }else if (i == 0 && timeList.size() == 1){
                // With a single range, positions before it snap to its start, and so do positions
                // after it up to 3600.
                String[] s = timeList.get(i).split("-");
                if (progress >= 0 && progress < Integer.parseInt(s[0])){
                    return Integer.parseInt(s[0]);
                }else if (progress > Integer.parseInt(s[1]) && progress <= 3600){
                    return Integer.parseInt(s[0]);
                }
            }else if (i == timeList.size()-1 && i > 0){
                // For the last of several ranges only the part after its end is handled; for
                // example, with ranges ending at 2500, a value of 3000 returns the last range's
                // start.
                String[] s = timeList.get(i).split("-");
                if (progress > Integer.parseInt(s[1]) && progress <= 3600){
                    return Integer.parseInt(s[0]);
                }
            }else {
                // A middle range maps the gap after it to the next range's start; for example,
                // with ["120-600", "900-1500", "2000-2500"], 1700 gives 2000.
                String[] s = timeList.get(i).split("-");
                String[] s1 = timeList.get(i + 1).split("-");
                if (progress > Integer.parseInt(s[1]) && progress < Integer.parseInt(s1[0])){
                    return Integer.parseInt(s1[0]);
                }else if (progress <= Integer.parseInt(s[1]) && progress >= Integer.parseInt(s[0])){
                    return progress;
                }
            }
        }
        return -1;
    }

    /**
     * Receives clicks of play_cameraBtn; the box's real work happens in its checked-change
     * listener.
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Turns a finished drag into a seek. On ACTION_DOWN the controls switch to the playing state;
     * on ACTION_UP the released position is checked against timeList, snapped to recorded time and
     * used to restart playback.
     */
    OnTouchListener seekbartouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both flags are raised while the finger is down; layoutlock drops again on release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                layoutlock = true;
                seekbarlock = true;

                PlayStopBtnLarge.setVisibility(View.GONE);
                PlayStopBtn.setImageResource(R.drawable.record_stop);

                play = 0;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                layoutlock = false;

                PlayStopBtnLarge.setVisibility(View.GONE);
                PlayStopBtn.setImageResource(R.drawable.record_stop);

                play = 0;

                videolock = true;
                Commond.REC_PAUSE();

                lockpb = true;
                pb.setVisibility(View.VISIBLE);
                play_cameraBtn.setClickable(false);
                play_voiceBtn.setClickable(false);
                // Example: with ["120-600", "900-3599"], a release at 700 gives seekTime -1 and
                // selectTime 900, so playback restarts at minute 15, second 0.
                int x = seekBar.getProgress();
                int position = seekTime(x);
                int position2 = selectTime(x);
                AppLog.e("EEEEEE "+position+"  "+position2);
                // With no range and no snap target, only a toast is shown; the spinner and
                // disabled boxes set above remain as they are.
                if (position < 0 && position2 < 0){
                    ToastUtils.showToast("没有视频！");
                    return false;
                }else if (position >= 0){
                    min = x / 60;
                    sec = x % 60;
                }else if (position < 0 && position2 >= 0){
                    min = position2 / 60;
                    sec = position2 % 60;
                }else {
                    ToastUtils.showToast("没有视频！");
                    return false;
                }

                // Stored for onStopTrackingTouch, which runs after this listener and moves the
                // thumb to this second.
                seekIndex = min * 60 + sec;

                time_text.setText((min > 9 ? min : "0" + min) + ":"
                        + (sec > 9 ? sec : "0" + sec));
                time_text.setVisibility(View.VISIBLE);
                // Held while startTime is changed and playback restarted; all of this runs on the
                // main thread.
                lock.lock();

                play_cameraBtn.setClickable(false);
                play_voiceBtn.setClickable(false);

                // startTime keeps the date and hour set by searchRecordFileFromDevice; only the
                // minute and second move, and endTime stays at hh:59:59.
                startTime.set(Calendar.MINUTE, min);
                startTime.set(Calendar.SECOND, sec);
                if (mEZPlayer != null) {
                    mEZPlayer.stopPlayback();
                    mEZPlayer.startPlayback(startTime, endTime);
                }
                // The stream restarts, so any local recording is ended here and both boxes become
                // clickable again.
                stopRecord();

                lock.unlock();
                seekbarlock = false;
            }
            return false;
        }
    };


    /**
     * Message id of the one-second update tick posted by startUpdateTimer's task.
     */
    private static final int MSG_REMOTEPLAYBACK_GET_OSDTIME_SUCCEED = 5000;


    /**
     * Main-thread handler; only the update tick does UI work, and the other ids just log or do
     * nothing.
     */
    private Handler playBackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 221:
                    break;
                case 4012:
                    int bytesec = msg.arg1;

                default:
                    break;

                case 5000:
                    // Unless a seek just happened, the spinner is hidden and the time label and
                    // thumb follow the player's OSD time.
                    if (!isSeek) {
                        if (pb != null) pb.setVisibility(View.GONE);
                        updateRemotePlayUI();
                    }
                    // Cleared on every tick, so a seek suppresses exactly one update.
                    isSeek = false;
                    break;
                case 201:
                    Log.d(TAG, "MSG_REMOTEPLAYBACK_PLAY_FINISH");
                    break;
                case 380061:
                    Log.d(TAG, "ERROR_CAS_RECORD_SEARCH_START_TIME_ERROR");
                    break;
                case 205:
                    break;
                case 206:
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    break;
                case 6000:

                    break;
            }
        }
    };


    // 拖动后要跳转到的进度（秒）
    private int seekIndex = 0;


    /**
     * Queries the device's recordings for one hour on a ThreadManager thread, from hh:00:00 to
     * hh:59:59 of the requested day.
     */
    private void searchRecordFileFromDevice(String deviceSerial) {
        // The SDK search returns its list directly and can throw BaseException, so it runs off the
        // main thread; errors are only logged.
        ThreadManager.execute(() -> {
            try {
                AppLog.e("EEEEE " + year + " " + month + "  " + day + " " + hour);
                startTime = Calendar.getInstance();
                endTime = Calendar.getInstance();
                startTime.set(Calendar.YEAR, Integer.parseInt(year));
                // A month of 0 or less leaves the current month in place.
                if (Integer.parseInt(month) > 0) {
                    startTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                }
                startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                startTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                startTime.set(Calendar.MINUTE, 0);
                startTime.set(Calendar.SECOND, 0);

                if (Integer.parseInt(month) > 0) {
                    endTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                }
                endTime.set(Calendar.YEAR, Integer.parseInt(year));
                endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                endTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                // The window ends at 59:59 of the same hour, matching the 0–3599 range used by
                // timeList.
                endTime.set(Calendar.MINUTE, 59);
                endTime.set(Calendar.SECOND, 59);
                ezDeviceRecordFiles.clear();
                ezDeviceRecordFiles.addAll(EZOpenSDK.getInstance().searchRecordFileFromDevice(deviceSerial, 1, startTime, endTime));
                for (int i = 0; i < ezDeviceRecordFiles.size(); i++) {
                    AppLog.e("EEEE " + ezDeviceRecordFiles.get(i).getStartTime().getTime() + "  " + ezDeviceRecordFiles.get(i).getStopTime().getTime());
                }
                // The event is posted only when files exist; otherwise the placeholder timeline
                // stays and nothing plays.
                if (ezDeviceRecordFiles.size() > 0) {
                    EventBus.getDefault().post(new EZPlayRecordingActivityEvent(1));
                }
            } catch (BaseException e) {
                // 错误码
                AppLog.e("EEEEE " + e.getErrorInfo().toString());
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs on the main thread. It maps each file to a "start-end" range in seconds within the
     * requested hour, paints them, plays the first file and starts the update timer. With hour 9:
     * a file from 08:58:10 to 09:03:20 gives "0-200", one from 09:10:00 to 09:20:30 gives
     * "600-1230", and one from 09:50:00 to 10:05:00 gives "3000-3599". Any exception, including a
     * parse failure, is logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void haveEventBusHk(EZPlayRecordingActivityEvent event) {
        try {
            if (event.getState() == 1) {
                timeList.clear();
                for (int i = 0; i < ezDeviceRecordFiles.size(); i++) {
                    EZDeviceRecordFile file = ezDeviceRecordFiles.get(i);
                    if (file != null){
                        int min = file.getStartTime().get(Calendar.MINUTE);
                        int sec = file.getStartTime().get(Calendar.SECOND);
                        int hour = file.getStartTime().get(Calendar.HOUR_OF_DAY);
                        int min_end = file.getStopTime().get(Calendar.MINUTE);
                        int sec_end = file.getStopTime().get(Calendar.SECOND);
                        int hour_end = file.getStopTime().get(Calendar.HOUR_OF_DAY);
                        int progress = min*60+sec;
                        int progress_end = min_end*60+sec_end;
                        AppLog.e("EEEE "+progress + "-"+progress_end);
                        // A file that began in an earlier hour is clipped to start at 0, and it
                        // ends at 3599 if it also runs past this hour.
                        if (hour < Integer.parseInt(this.hour)){
                            timeList.add("0-"+(hour_end > Integer.parseInt(this.hour) ? 3599 : progress_end));
                        }else if (hour == hour_end){
                            timeList.add(progress + "-"+progress_end);
                        }else if (hour_end > Integer.parseInt(this.hour)){
                            timeList.add(progress + "-"+3599);
                        }
                    }
                }
                // Nothing is drawn or played when no file produced a range.
                if (timeList.size() > 0){
                    drawHk();
                    startPlayback(ezDeviceRecordFiles.get(0), null, null);
                    startUpdateTimer();
                }
            }
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Creates the player for the device on the given channel, hands it the verify code, handler
     * and stored surface holder, and turns sound on; it does not start playback.
     */
    private void startRealPlay(String deviceSerial, int position) {
        mEZPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, position);
        // If the SDK gives no player, mEZPlayer stays null and every later method that checks for
        // null skips its work.
        if (mEZPlayer == null) return;
        mEZPlayer.setPlayVerifyCode(verifyCode);
        mEZPlayer.setHandler(mHandler);
        mEZPlayer.setSurfaceHold(mRealPlaySh);

        mEZPlayer.openSound();
    }

    /**
     * Starts playback of a file from its first second within the requested hour, or of an explicit
     * START_TIME to END_TIME range when no file is given; either way it runs to the given or
     * stored end time. Without a player it does nothing.
     */
    private void startPlayback(EZDeviceRecordFile file, Calendar START_TIME, Calendar END_TIME) {
        if (mEZPlayer == null) return;

        // A file that starts in a later hour matches none of the branches below, so nothing plays.
        if (file != null) {
            int min = file.getStartTime().get(Calendar.MINUTE);
            int sec = file.getStartTime().get(Calendar.SECOND);
            int hour = file.getStartTime().get(Calendar.HOUR_OF_DAY);

            // A file that began before this hour starts from hh:00:00 with the thumb at 0;
            // seekIndex is not changed in this case.
            if (hour < Integer.parseInt(this.hour)) {
                Calendar progress = Calendar.getInstance();
                progress.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(this.hour), 0, 0);
                seekBar.setProgress(0);
                mEZPlayer.startPlayback(progress, endTime);
            } else if (hour == Integer.parseInt(this.hour) && min > 0) {
                // The three same-hour branches do the same work and together cover any start
                // within the hour. For example, a start at 12:30 gives seekIndex 750 and playback
                // from hh:12:30.
                Calendar progress = Calendar.getInstance();
                progress.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(this.hour), min, sec);


                seekIndex = min * 60 + sec;
                seekBar.setProgress(seekIndex);
                mEZPlayer.startPlayback(progress, endTime);
            } else if (hour == Integer.parseInt(this.hour) && min == 0 && sec > 0) {
                Calendar progress = Calendar.getInstance();
                progress.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(this.hour), min, sec);


                seekIndex = min * 60 + sec;
                seekBar.setProgress(seekIndex);
                mEZPlayer.startPlayback(progress, endTime);
            } else if (hour == Integer.parseInt(this.hour) && min == 0 && sec == 0) {
                Calendar progress = Calendar.getInstance();
                progress.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(this.hour), min, sec);


                seekIndex = min * 60 + sec;
                seekBar.setProgress(seekIndex);
                mEZPlayer.startPlayback(progress, endTime);
            }
        } else if (START_TIME != null && END_TIME != null) {
            // Used only when no file is given and both bounds are set.
            mEZPlayer.startPlayback(START_TIME, END_TIME);
        }
        AppLog.e("EEEEE ");

    }

    /**
     * Stops and releases the player; the reference stays in mEZPlayer.
     */
    private void stopRealPlay() {
        if (mEZPlayer != null) {
            mEZPlayer.stopPlayback();
            mEZPlayer.release();
        }

    }

    /**
     * Cancelling first keeps a single timer running even when a seek restarts it.
     */
    private void startUpdateTimer() {
        stopUpdateTimer();

        mUpdateTimer = new Timer();
        mUpdateTimerTask = new TimerTask() {
            @Override
            public void run() {
                sendMessage(MSG_REMOTEPLAYBACK_GET_OSDTIME_SUCCEED, 0, 0);
            }

        };
        // Fires immediately and then every second on the Timer's thread; posting through
        // playBackHandler moves the UI work onto the main thread.
        mUpdateTimer.schedule(mUpdateTimerTask, 0, 1 * 1000);
    }

    /**
     * Both the Timer and its task are cancelled and cleared, so calling this twice, or before any
     * start, is harmless.
     */
    private void stopUpdateTimer() {
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }

        if (mUpdateTimerTask != null) {
            mUpdateTimerTask.cancel();
            mUpdateTimerTask = null;
        }
    }

    private void sendMessage(int what, int arg1, int arg2) {
        if (playBackHandler != null) {
            // obtainMessage takes a message from the shared pool instead of allocating a new one.
            Message msg = playBackHandler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;

            playBackHandler.sendMessage(msg);
        }
    }

    private void updateRemotePlayUI() {
        if (mEZPlayer != null) {
            // The OSD time is the timestamp of the frame being shown; until the player reports
            // one, nothing changes.
            Calendar osdTime = mEZPlayer.getOSDTime();
            if (osdTime != null) {
                // Real playback time replaces the drag preview label, and the current position is
                // shown as "mm:ss/59:59", for example "12:05/59:59".
                time_text.setVisibility(View.GONE);
                int min = osdTime.get(Calendar.MINUTE);
                int sec = osdTime.get(Calendar.SECOND);
                tv_nowtime.setText((min > 9 ? min : "0" + min) + ":"
                        + (sec > 9 ? sec : "0" + sec)+"/59:59");
                handlePlayProgress(osdTime);
            }
        }
    }

    /**
     * Converts the OSD time into seconds from the start of the requested hour and moves the thumb
     * there.
     */
    private void handlePlayProgress(Calendar osdTime) {
        long endtime = calendarNewTime.getTimeInMillis();
        long now = osdTime.getTimeInMillis();
        // Example: an OSD time of hh:12:05 is 725 000 ms after calendarNewTime, so progress is
        // 725.
        int progress = (int) ((now - endtime) / 1000);

        // A time outside the hour gives a negative or too-large value, which the SeekBar clamps to
        // its range.
        seekBar.setProgress(progress);
        LogUtil.i(TAG, "handlePlayProgress, begin time:" + endtime + " endtime: osdTime:" + osdTime.getTimeInMillis()
                + " progress:" + progress);
    }

}
