/*
 * Plays back one hour of a camera's recording on a TextureView through a PlayThread. The hour
 * comes from the year, month, day and hour extras, and the device is the entry of
 * MainActivity.deviceList at the "position" extra. Commands go to the device through
 * NetCore.NMSendCmd: 842 with a positioned request body, 848 with the pause body, 850 with the
 * continue body, 846 with the stop body and 856 with the history query. Replies and timer ticks
 * arrive as PlayRecordingActivityEvent in haveEventBus on the main thread. A connectivity receiver
 * starts the session, and pool threads run the speed display, bar auto-hide, reconnect wait,
 * screenshot saving and player rebuilds, with lock serializing player teardown and replacement.
 */
package com.talrezo.activity;

import android.annotation.SuppressLint;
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
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Engine.nsEngine.WebRtcNS;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.PlayRecordingActivityEvent;
import com.talrezo.camera.utils.Manager;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.Commond;
import com.talrezo.utils.ShareUtil;
import com.talrezo.view.MyAlertDialog;
import com.talrezo.view.PlayThread;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.log.AppLog;
import com.ndk.api.NetCore;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 录像回放
 */

@SuppressLint("SimpleDateFormat")
@SuppressWarnings("deprecation")
public class PlayRecordingActivity extends Activity implements SeekBar.OnSeekBarChangeListener, OnClickListener,
		SurfaceTextureListener {
	/**
	 * 0 while playing and 1 while paused by the user or by onPause; PlayStopBtn switches between
	 * the two states.
	 */
	private int play = 0; 
	ImageView ScreenShotBtn; 
	ImageView PlayStopBtn; 
	/**
	 * Its visibility doubles as the paused-by-user flag: the receiver, the -6 reconnect case and
	 * the network-trouble case check it before resuming or showing progress.
	 */
	ImageView PlayStopBtnLarge; 
	private SeekBar seekBar; // 时间进度条

	private TextureView sfv_video;
	private DisplayMetrics outMetrics;
	private float screenWidth;
	private float bitmapWidth;
	private float unitWidth;
	private int[] colors;
	char[] chs;
	/**
	 * Number of seekbar color segments; the 180 is replaced by the length of each string passed to
	 * updateSeekBarColor, which is 20 right after init.
	 */
	int partNum = 180;
	private SoundPool soundPool;
	private float unitProgress;

	private PlayThread mPlayer = null;

	private DeviceInfo ipcInfo;

	/**
	 * Set while a seek is pending so that position reports don't hide the progress bar; the 846
	 * and 848 cases clear it.
	 */
	boolean lockpb = false;
	private int index;// ipc 上设置的索引
	/**
	 * The first IGNORENUM position reports are only logged, not shown; ignore counts them down and
	 * the 846 and 848 cases reset it to IGNORENUM.
	 */
	int IGNORENUM = 10;
	int ignore = IGNORENUM;
	/**
	 * Guards creating, stopping and nulling mPlayer across the UI thread,
	 * onSurfaceTextureDestroyed, RtspChangeThread and the seek in seekbartouch.
	 */
	private Lock lock;
	ImageView play_camera_image;
	TextView tv_record_time;
	ProgressBar pb;
	TextView time_text;
	TextView tv_nowtime;
	TextView tv_netspeed;
	NetStateReceiver receiver;
	private String hour;
	private String year;
	private String month;
	private String day;
	private int position;
	/**
	 * Seconds since the last tap on the video; DisappearThread increments it and requests hiding
	 * the bottom bar once it passes time.
	 */
	int count = 0;
	private volatile DisappearThread disappearThread;
	int time = 10;
	boolean disappearstatus = true;
	/**
	 * True between ACTION_DOWN and ACTION_UP on the seekbar, so the -5 auto-hide leaves the bottom
	 * bar visible while dragging.
	 */
	boolean layoutlock = false;
	/**
	 * True from a seek until the 846 or 848 case, so stale position reports can't move the seekbar
	 * while the seek is under way.
	 */
	boolean videolock = false;

	CheckBox play_cameraBtn;
	CheckBox play_voiceBtn;
	ImageView backBtn;
	View layoutbottom;
	/**
	 * Keeps position reports from setting the seekbar progress while a finger is on it.
	 */
	boolean seekbarlock = false;

	private TextView tv_zoom;
	private TextView tv_title;
	/**
	 * Time of the last accepted record-button click, used by the 3 s debounce in onClick.
	 */
	private long lastClickTime = 0;
	private long currentTime = 3001L;
	/**
	 * When set, after a surface loss or the -6 reconnect case, resuming sends a positioned request
	 * at the seekbar time instead of the continue body, and then clears the flag.
	 */
	private boolean bNeedSpecialPause = false;
	private int pauseTime;

	private String TAG = "PlayRecordingActivity11";
	boolean videoopen = false;
	ConnectivityManager cm;
	boolean StartGetNetSpeed = false;
	boolean GetBytesInit = true;
	/**
	 * True while the reconnect loop started by case 3 runs; case -6, onDestroy or the loop itself
	 * after about 11 s clear it.
	 */
	boolean wait = false;
	private Bitmap share_img;
	private String share_path;

	/**
	 * Screenshot saves under way; getScreenHot refuses new ones while this exceeds ScreenShotMAX.
	 */
	int ScreenShotcount = 0;
	final int ScreenShotMAX = 5;

	/**
	 * Seconds of local recording, formatted as hh:mm:ss by the -2 case.
	 */
	private int recordtime = 0;

	int min, sec;
	WebRtcNS webRtcNS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.log(1, TAG, "---onCreate into");
		setContentView(R.layout.activity_play_recording);
		// While registered, haveEventBus receives PlayRecordingActivityEvent posts on the main
		// thread; the first step of onDestroy undoes this.
		EventBus.getDefault().register(this);
		init();

		// Single-stream pool for the shutter sound; getScreenHot plays sound ID 1 and expects it
		// to be this sample.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.fw, 1);

		// Playback is started by this receiver on a connectivity change, not directly by onCreate.
		receiver = new NetStateReceiver();
		registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		lock = new ReentrantLock();
		tv_title.setText(year + "-" + month + "-" + day + " " + hour + ":00:00");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Utils.log(1, TAG, "---onCreate out");
	}

	private void init() {
		Utils.log(1, TAG, "---init into");
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;

		seekBar = (SeekBar) findViewById(R.id.play_record_seek);

		seekBar.setOnSeekBarChangeListener(this);

		seekBar.setOnTouchListener(seekbartouch);

		colors = new int[partNum];
		// Starts with 20 gray segments until the 856 history reply recolors them; the call also
		// sets partNum and chs.
		updateSeekBarColor("00000000000000000000");

		tv_nowtime = (TextView) findViewById(R.id.tv_nowtime);

		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		// MainActivity.deviceList and MainActivity's instance must already be populated; the
		// device index used for commands is read here and refreshed by the -6 case.
		ipcInfo = MainActivity.deviceList.get(position);
		ipcInfo.setHandlerActivity(MainActivity.getInstance().statushandler);
		index = ipcInfo.getIndex();

		// Appending "" turns a missing extra into the text "null" rather than a null reference.
		hour = intent.getStringExtra("hour") + "";
		year = intent.getStringExtra("year") + "";
		month = intent.getStringExtra("month") + "";
		day = intent.getStringExtra("day") + "";

		pb = (ProgressBar) findViewById(R.id.progressBar1);

		time_text = (TextView) findViewById(ezviz.ezopensdkcommon.R.id.time_text);

		tv_netspeed = (TextView) findViewById(R.id.tv_netspeed);

		ScreenShotBtn = (ImageView) findViewById(R.id.play_record_shotBtn);
		ScreenShotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getScreenHot();
			}
		});

		PlayStopBtn = (ImageView) findViewById(R.id.play_record_playBtn);
		PlayStopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the playing state: pause the remote stream and the local player, then lock
				// the record and audio buttons until playback reports again.
				if (play == 0) {
					String cmd = Commond.REC_PAUSE();
					int result = NetCore.NMSendCmd(index, 848, cmd, cmd.length());
					if (mPlayer != null) {
						mPlayer.pause = true;
					}
					// A negative send result calls ipcInfo.setCmd(2); most of the other sends
					// below repeat this pattern.
					if (result < 0) {
						ipcInfo.setCmd(2);
					}

					PlayStopBtnLarge.setVisibility(View.VISIBLE);
					PlayStopBtn.setImageResource(R.drawable.record_play);
					pb.setVisibility(View.GONE);
					play_cameraBtn.setClickable(false);
					play_voiceBtn.setClickable(false);
					play = 1;
				} else {

					// Plain resume, used while no surface loss or reconnect has happened since the
					// pause.
					if (!bNeedSpecialPause) {
						pb.setVisibility(View.VISIBLE);
						play_cameraBtn.setClickable(false);
						play_voiceBtn.setClickable(false);
						String cmd = Commond.REC_CONTINUE();
						int result = NetCore.NMSendCmd(index, 850, cmd, cmd.length());

						if (mPlayer != null) {
							mPlayer.pause = false;
						}

						if (result < 0) {
							ipcInfo.setCmd(2);
						}

					} else { 
						// Positioned request built from the seekbar; for example, progress 754
						// gives min 12 and sec 34.
						int min = (int) (seekBar.getProgress() / 60);
						int sec = seekBar.getProgress() % 60;
						String header = Commond.REC_REQ_CMD_BODY(year, month, day, hour, min + "", sec + "");
						int result = NetCore.NMSendCmd(index, 842, header, header.length());
						if (mPlayer != null) {
							mPlayer.pause = false;
						}

						if (result < 0) {
							ipcInfo.setCmd(2);
						}
						bNeedSpecialPause = false;
					}

					PlayStopBtnLarge.setVisibility(View.GONE);
					PlayStopBtn.setImageResource(R.drawable.record_stop);
					play = 0;
				}
			}
		});

		PlayStopBtnLarge = (ImageView) findViewById(R.id.play_pause_img);
		PlayStopBtnLarge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same resume logic as PlayStopBtn's resume branch, except that the progress bar
				// is shown for both kinds of resume.
				if (!bNeedSpecialPause) {
					String cmd = Commond.REC_CONTINUE();
					int result = NetCore.NMSendCmd(index, 850, cmd, cmd.length());
					if (mPlayer != null) {
						mPlayer.pause = false;
					}
					if (result < 0) {
						ipcInfo.setCmd(2);
					}
				} else { 
					int min = (int) (seekBar.getProgress() / 60);
					int sec = seekBar.getProgress() % 60;
					String header = Commond.REC_REQ_CMD_BODY(year, month, day, hour, min + "", sec + "");
					int result = NetCore.NMSendCmd(index, 842, header, header.length());

					if (mPlayer != null) {
						mPlayer.pause = false;
					}

					if (result < 0) {
						ipcInfo.setCmd(2);
					}
					bNeedSpecialPause = false;
				}

				PlayStopBtnLarge.setVisibility(View.GONE);

				pb.setVisibility(View.VISIBLE);
				play_cameraBtn.setClickable(false);
				play_voiceBtn.setClickable(false);
				play = 0;
				PlayStopBtn.setImageResource(R.drawable.record_stop);
			}
		});
		play_cameraBtn = (CheckBox) findViewById(R.id.play_cameraBtn);
		play_camera_image = (ImageView) findViewById(R.id.record_camera_image);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		play_cameraBtn.setOnClickListener(this);
		play_voiceBtn = (CheckBox) findViewById(R.id.play_voiceBtn);
		// Audio follows the box state, and only while a player exists.
		play_voiceBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (play_voiceBtn.isChecked()) {
					if (mPlayer != null) {
						mPlayer.startPlayAudio();
						Utils.log(1, TAG, "点击事件  声音开启");
					}
				} else {
					if (mPlayer != null) {
						mPlayer.stopPlayAudio();
						Utils.log(1, TAG, "点击事件  声音关闭");
					}
				}
			}
		});
		backBtn = (ImageView) findViewById(R.id.play_record_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		layoutbottom = (View) findViewById(R.id.play_record_layoutbottom);

		layoutbottom.setVisibility(View.VISIBLE);
		sfv_video = (TextureView) findViewById(R.id.surfaceView1);
		// Tapping the video toggles the bottom bar and restarts the idle count.
		sfv_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layoutbottom.getVisibility() == View.VISIBLE) {
					layoutbottom.setVisibility(View.GONE);
				} else {
					layoutbottom.setVisibility(View.VISIBLE);
				}
				count = 0;
			}
		});

		sfv_video.setOnTouchListener(textrueviewtouch);
		sfv_video.setSurfaceTextureListener(this);

		// Started here and again in onResume; each new instance replaces disappearThread, and that
		// ends the older loop.
		disappearThread = new DisappearThread();
		disappearThread.start();

		// The controls stay disabled until a rendered position report enables them in the 65535
		// case.
		ScreenShotBtn.setClickable(false);
		PlayStopBtn.setClickable(false);
		play_cameraBtn.setClickable(false);
		play_voiceBtn.setClickable(false);
		tv_zoom = (TextView) findViewById(R.id.tv_zoom);
		tv_title = (TextView) findViewById(R.id.tv_title);

		// backBtn starts unclickable, and the -8 case of haveEventBus is what makes it clickable;
		// here -8 is posted with a 4 s delay.
		MainActivity.getInstance().statushandler.sendEmptyMessageDelayed(-8, 4000L);
		backBtn.setClickable(false);

		// 降噪
		webRtcNS = WebRtcNS.getWebRtcNS();
		// The suppressor is created with 8000, attached to ipcInfo and destroyed in onDestroy.
		webRtcNS.NoiseReductionCreate(8000);
		ipcInfo.setWebRtcNS(webRtcNS);
		Utils.log(1, TAG, "---init out");
	}

	private void getScreenHot() {
		Utils.log(1, TAG, "getScreenHot() into");

		// Returns quietly while more than ScreenShotMAX saves are under way.
		if (ScreenShotcount > ScreenShotMAX)
			return;


		try {
			String time = Utils.getCurrentTime(0);
			// getBitmap copies the current frame on the UI thread, and the file write runs on a
			// pool thread; the file name is Utils.getCurrentTime(0) plus ".PNG".
			ThreadManager.execute(new scrennshot(sfv_video.getBitmap(), time + ".PNG"));
		} catch (Exception e) {
			Toast.makeText(PlayRecordingActivity.this, "screenshot error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		}
		// The toast and sound follow the queuing, before the file has been written.
		Toast.makeText(PlayRecordingActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();

		soundPool.play(1, 1, 1, 0, 0, 1);
		Utils.log(1, TAG, "getScreenHot() out");
	}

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
			File file = new File(Manager.Path_ScreenShotpic);
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				FileOutputStream fos = new FileOutputStream(Manager.Path_ScreenShotpic + File.separator + strFileName);
				// PNG is lossless, so the quality of 90 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				// The -7 case reads share_img and share_path to open the share popup.
				share_img = bitmap;
				share_path = Manager.Path_ScreenShotpic + File.separator + strFileName;
				// An uptime of 0 has already passed, so -7 is queued for immediate delivery.
				MainActivity.getInstance().statushandler
						.sendEmptyMessageAtTime(-7, 0L);
			} catch (Exception e) {
				Utils.log(4, TAG, "scrennshot write file error!!!");
				e.printStackTrace();
			}
			ScreenShotcount--;
			Utils.log(1, TAG, "scrennshot.run out");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags update the time preview; progress set from position reports is ignored.
		// Progress 754 shows 12:34.
		if (fromUser == true) {
			min = (int) (progress / 60);
			sec = progress % 60;

			time_text.setText((min > 9 ? min : ("0" + min)) + ":" + (sec > 9 ? sec : ("0" + sec)));
			time_text.setVisibility(View.VISIBLE);

		}
	}

	private void draw() {
		// The bar width is the screen width minus 20 dp. For example, 1080 px at density 3 gives
		// 1019.5, and with 20 segments each segment is about 50.98 px wide.
		unitWidth = screenWidth - (20 * outMetrics.density + 0.5f);
		bitmapWidth = unitWidth;
		unitWidth /= partNum;

		// The bitmap is 90 px tall after the int cast, while the segment rectangles use 90.5 as
		// their bottom edge.
		Bitmap bitmap = Bitmap.createBitmap((int) bitmapWidth, (int) 90.5f, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < partNum; i++) {
			// colors holds color resource IDs, which are resolved here.
			paint.setColor(getResources().getColor(colors[i]));
			canvas.drawRect(i * unitWidth, 0, (i + 1) * unitWidth, 90.5f, paint);
		}
		paint.setColor(Color.BLACK);
		// 60 tick marks, a longer one every 10
		float tickWidth = bitmapWidth / 60;
		// Long ticks reach 27.15 px in from the top and bottom (three tenths of 90.5), and short
		// ones reach 9.05 px (one tenth).
		for (int i = 0; i < 60; i++) {

			if (i % 10 == 0) {
				canvas.drawRect((i * tickWidth) - 1, 0, (i * tickWidth), 27.15f, paint);
				canvas.drawRect((i * tickWidth) - 1, 63.35f, (i * tickWidth), 90.5f, paint);

			} else {
				canvas.drawRect((i * tickWidth) - 1, 0, (i * tickWidth), 9.05f, paint);
				canvas.drawRect((i * tickWidth) - 1, 81.45f, (i * tickWidth), 90.5f, paint);
			}
		}
		BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
		seekBar.setProgressDrawable(bd);

		Bitmap bm_seekbar = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb2);
		// The cast binds before the multiply, so the thumb is the truncated density times 5 px
		// wide (15 at density 3) and 270 px tall.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm_seekbar, (int) outMetrics.density * 5, (int) 90.5f * 3,
				true);
		BitmapDrawable drawable = new BitmapDrawable(scaledBitmap);
		seekBar.setThumb(drawable);

		Utils.log(1, TAG, " ========draw out");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Turns a digit string into one segment per character: '1' is green, '2' is red and anything
	 * else is gray. chs keeps the string so that seekbartouch can tell whether a segment has
	 * video. An empty string leaves zero segments, and only the tick marks are drawn.
	 */
	private void updateSeekBarColor(String cmd) {

		chs = cmd.toCharArray();
		partNum = chs.length;
		colors = new int[partNum];
		try {
			for (int i = 0; i < cmd.length() && cmd.length() == partNum; i++) {
				if ('1' == chs[i]) {
					colors[i] = R.color.play_green;
				} else if ('2' == chs[i]) {
					colors[i] = R.color.play_red;
				} else {
					colors[i] = R.color.play_gay;
				}
			}

			draw();
		} catch (Exception e) {
			Utils.log(1, TAG, "updateSeekBarColor() error");
		}
	}

	// handler 消息处理
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void haveEventBus(PlayRecordingActivityEvent uiMessage) {
		// Dispatches on msg.what; exceptions are caught and logged here. Cases that return skip
		// the closing backBtn.setClickable(true), which only -7 and -8 reach, through break.
		try {
			switch (uiMessage.getMsg().what) {
			// Network trouble: show progress unless paused by the user, then start a once-a-second
			// loop calling ipcInfo.setCmd(1) until -6 clears wait. After the 11th try (a > 10) the
			// loop posts -3, which shows a toast and calls back().
			case 3:
				Utils.log(1, TAG, "----NET_DISCONNECT");
				Toast.makeText(this, "网络不稳定!", Toast.LENGTH_SHORT).show();
				if (PlayStopBtnLarge.getVisibility() != View.VISIBLE) {
					pb.setVisibility(View.VISIBLE);
				}
				play_cameraBtn.setClickable(false);
				play_voiceBtn.setClickable(false);
				time_text.setVisibility(View.GONE);

				wait = true;
				Runnable reconnect_thread = () -> {

					int a = 0;
					while (wait) {
						a++;
						ipcInfo.setCmd(1);
						SystemClock.sleep(1000L);
						if (a > 10) {
							MainActivity.getInstance().statushandler.sendEmptyMessage(-3);
							wait = false;
						}
					}

				};
				ThreadManager.execute(reconnect_thread);

				return;

			case -1: // net speed
				tv_netspeed.setText(" " + Utils.showNetSpeed(PlayRecordingActivity.this)
						+ Utils.getTotalBytes(this, GetBytesInit) + " ");
				// GetBytesInit is true only for the first tick after creation.
				GetBytesInit = false;
				return;

			case -2: // recording duration
				// recordtime 3725 formats as 01:02:05. The case reposts itself every second while
				// the record box is checked, so unchecking it stops the count.
				final String ss = (recordtime % 60) < 10 ? "0" + (recordtime % 60) : (recordtime % 60) + "";
				String mm = (recordtime / 60 % 60) < 10 ? "0" + (recordtime / 60 % 60) : (recordtime / 60 % 60) + "";
				String hh = (recordtime / 3600) < 10 ? "0" + (recordtime / 3600) : (recordtime / 3600) + "";
				tv_record_time.setText(hh + ":" + mm + ":" + ss);
				if (play_cameraBtn.isChecked()) {
					recordtime++;
					MainActivity.getInstance().statushandler.sendEmptyMessageDelayed(-2, 1000L);
				}
				return;

			case 4:
				// Local recording is turned off and its indicators are hidden.
				play_cameraBtn.setChecked(false);

				play_camera_image.setVisibility(View.GONE);
				tv_record_time.setVisibility(View.GONE);
				Toast.makeText(this, "系统版本过低", Toast.LENGTH_LONG).show();
				return;

			case 65535: { // playback position report
				String msgString;
				HashMap<String, String> temp;
				int min;
				int sec;
				int cuttentsec;
				// The first reports are parsed only for the log.
				if (ignore > 0) {
					--ignore;
					msgString = (String) uiMessage.getMsg().obj;
					temp = Commond.GET_REC_FTS(msgString, msgString.length());
					min = 0;
					sec = 0;
					try {
						min = Integer.parseInt(temp.get("min"));
						sec = Integer.parseInt(temp.get("sec"));
					} catch (NumberFormatException e) {
						Utils.log(4, TAG, "NumberFormatException int ignore");
					}

					Utils.log(1, TAG, "ignore:" + ignore + "-" + (min > 9 ? min : ("0" + min)) + ":"
							+ (sec > 9 ? sec : ("0" + sec)));
				} else {
					// Reports during a seek are dropped until the pause acknowledgement clears
					// videolock.
					if (!videolock) {
						msgString = (String) uiMessage.getMsg().obj;
						temp = Commond.GET_REC_FTS(msgString, msgString.length());
						min = 0;
						sec = 0;
						try {
							min = Integer.parseInt(temp.get("min"));
							sec = Integer.parseInt(temp.get("sec"));
						} catch (NumberFormatException e) {// 不合法数字
							Utils.log(4, TAG, "NumberFormatException int VIDEO_TRNS_HEAD");
						}
						// min 12 and sec 34 give 754, because the seekbar unit is seconds; if min
						// fails to parse, sec is left at 0 as well.
						cuttentsec = 60 * min + sec;

						tv_nowtime.setText((min > 9 ? min : ("0" + min)) + ":" + (sec > 9 ? sec : ("0" + sec)) + "/59:59");
						if (!seekbarlock) {
							seekBar.setProgress(cuttentsec);
						}

						// Controls come back only once no seek is pending and the player is
						// rendering.
						if (!lockpb && mPlayer.bRendering) {

							pb.setVisibility(View.GONE);
							time_text.setVisibility(View.GONE);

							ScreenShotBtn.setClickable(true);
							PlayStopBtn.setClickable(true);
							play_cameraBtn.setClickable(true);
							play_voiceBtn.setClickable(true);
						}
					}
				}
				// An empty frame queue brings the progress bar back even after it was hidden.
				if (ipcInfo.frame_all.isEmpty()) {
					pb.setVisibility(View.VISIBLE);
				}
				return;
			}

			case 842:
				// arg1 0 (too many viewers) and 1 (storage card error) disable the controls and
				// finish after 3 s on a pool thread; 2 means the end of playback was reached.
				switch (uiMessage.getMsg().arg1) {
				case 0:
					pb.setVisibility(View.GONE);
					play_cameraBtn.setClickable(false);
					play_voiceBtn.setClickable(false);
					PlayStopBtn.setClickable(false);
					time_text.setVisibility(View.GONE);
					PlayStopBtnLarge.setVisibility(View.GONE);
					Toast.makeText(this, "当前回放用户过多,请稍后再试", Toast.LENGTH_SHORT).show();
					Runnable exit = () -> {
						SystemClock.sleep(3000L);
						finish();
					};
					ThreadManager.execute(exit);
					return;

				case 1:
					pb.setVisibility(View.GONE);
					play_cameraBtn.setClickable(false);
					play_voiceBtn.setClickable(false);
					PlayStopBtn.setClickable(false);
					time_text.setVisibility(View.GONE);
					PlayStopBtnLarge.setVisibility(View.GONE);
					Toast.makeText(this, "存储卡出现错误，强制退出！", Toast.LENGTH_SHORT).show();
					Runnable exit1 = () -> {
						SystemClock.sleep(3000L);
						finish();
					};
					ThreadManager.execute(exit1);
					return;

				case 2:
					Toast.makeText(this, "播放结束", Toast.LENGTH_SHORT).show();
					pb.setVisibility(View.GONE);
					time_text.setVisibility(View.GONE);

					PlayStopBtn.setClickable(false);
					play_cameraBtn.setClickable(false);
					play_voiceBtn.setClickable(false);
					return;

				default:
					return;
				}

			case 846:
				// Both acknowledgements end a seek's lockout and restart the ignore count.
				lockpb = false;
				videolock = false;
				ignore = IGNORENUM;
				Utils.log(1, TAG, "----REC_STOP");
				return;

			case 848:
				lockpb = false;
				videolock = false;
				ignore = IGNORENUM;
				Utils.log(1, TAG, "---REC_PAUSE");
				return;

			case 10:
				// Cases 10 and 11 send pause and continue without touching the UI or checking the
				// result.
				String cmd2 = Commond.REC_PAUSE();
				NetCore.NMSendCmd(index, 848, cmd2, cmd2.length());
				return;

			case 11:
				String cmd3 = Commond.REC_CONTINUE();
				NetCore.NMSendCmd(index, 850, cmd3, cmd3.length());

				return;

			case -5: // hide the bottom bar after inactivity
				// layoutlock keeps the bar during a seekbar drag; either way the idle count
				// restarts.
				if (!layoutlock) {
					count = 0;
					layoutbottom.setVisibility(View.GONE);
				} else {
					count = 0;
				}
				return;
			case 856:
				// History reply: a JSON "hour" entry gives the color string directly; otherwise
				// the text is parsed with the history helper and its "month" entry is used.
				if (uiMessage.getMsg().obj != null) {
					String s = (String) uiMessage.getMsg().obj;
					Utils.log(1, TAG, s);
					JSONObject result = Commond.GET_CMD_RESULT(s);
					if (result.has("hour")) {
						String colorset = "" + result.get("hour");
						updateSeekBarColor(colorset);
					} else if (s.contains("hour")) {
						HashMap<String, String> map = Commond.GET_REC_HISTORY_CMD_RESULT(s, s.length());
						updateSeekBarColor(map.get("month"));
					}
				}
				return;
			case 9729:
				// Rebuilds the player on a pool thread.
				new RtspChangeThread().start();
				return;

			case -3:
				Utils.log(1, TAG, "--- handler 0 - Commond.NET_DISCONNECT");
				Toast.makeText(this, "网络断开!", Toast.LENGTH_LONG).show();
				back();
				return;

			case -7: // screenshot saved
				ShareUtil.showPopupWindow(this, share_img, share_path);
				break;
			// -8 only falls through to enable the back button.
			case -8:
				break;
			case -6:
				Utils.log(1, TAG, "--- handler -6");

				// The next user resume will send a positioned request. If a reconnect was pending
				// and the user hasn't paused, playback resumes at the seekbar time using the new
				// session's index.
				bNeedSpecialPause = true;

				if (wait) {
					if (PlayStopBtnLarge.getVisibility() != View.VISIBLE) {
						int min = (int) (seekBar.getProgress() / 60);
						int sec = seekBar.getProgress() % 60;

						// the new session has a new index
						index = ipcInfo.getIndex();
						String header = Commond.REC_REQ_CMD_BODY(year, month, day, hour, min + "", sec + "");
						int result = NetCore.NMSendCmd(index, 842, header, header.length());

						if (mPlayer != null) {
							mPlayer.pause = false;
						}

						if (result < 0) {
							ipcInfo.setCmd(2);
						}

						Utils.log(1, TAG, "重连恢复播放");
					}
				}
				wait = false;

				return;

			default:
				return;
			}

			backBtn.setClickable(true);
		} catch (Exception e) {
			Utils.log(4, TAG, "m_handler奔溃======");
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes only once the back button is enabled, and the key is consumed either way;
		// finishing leads to onDestroy, which sends the stop.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (backBtn.isClickable()) { 
				finish();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public void back() {
		Utils.log(1, TAG, "----back into");
		// Reads the current index from ipcInfo, which can differ from the index field until -6
		// refreshes it.
		int index = ipcInfo.getIndex();
		String cmd = Commond.REC_STOP();

		int result = NetCore.NMSendCmd(index, 846, cmd, cmd.length());
		ipcInfo.frameClear(TAG + "_back");
		if (result < 0) {
			ipcInfo.setCmd(2);
		} else {
			Utils.log(1, TAG, "ipc " + ipcInfo.getDeviceId() + " send stop success");

		}

		// Ends the DisappearThread loop.
		disappearstatus = false;
		finish();

		Utils.log(1, TAG, "----back out");
	}

	class DisappearThread extends Thread {

		@Override
		public void start() {
			// Runs this object on the ThreadManager pool instead of on its own thread;
			// GetNetSpeed, CmdThread and RtspChangeThread override start the same way.
			ThreadManager.execute(this);
		}

		@Override
		public void run() {
			// count rises once a second and is reset by taps on the video and by each -5. Once it
			// passes time (10), -5 is posted every second until reset. The loop ends when back()
			// or onDestroy clears disappearstatus, or when a newer loop replaces this one.
			disappearstatus = true;
			while (disappearstatus && disappearThread == this) {
				if (count > time) {
					Message msg = new Message();
					msg.what = -5;
					MainActivity.getInstance().statushandler.sendMessage(msg);
				}
				SystemClock.sleep(1000L);
				count++;
			}
		}
	}

	public void startPlayThread(String type) {
		Utils.log(1, TAG, "--- PlayThread into " + type);

		// Creates a player only when the texture exists and no player does. A missing texture
		// returns early, and onSurfaceTextureAvailable calls again once videoopen is set.
		final SurfaceTexture surfaceHolder = sfv_video.getSurfaceTexture();
		Utils.log(1, TAG, "from:" + type + "-ss null?:" + (surfaceHolder == null));
		if (surfaceHolder == null) {
			return;
		}

		Surface surface = new Surface(surfaceHolder);

		if (mPlayer == null) {
			mPlayer = new PlayThread(surface, ipcInfo, 1, MainActivity.getInstance().statushandler);
			mPlayer.start();
		}
		Utils.log(1, TAG, "--- PlayThread out");
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Utils.log(1, TAG, "onSurfaceTextureAvailable into");
		// videoopen is set once the receiver has started playback, so a texture that arrives late
		// still gets a player.
		if (videoopen) {
			startPlayThread("onSurfaceTextureAvailable");
		}

		Utils.log(1, TAG, "onSurfaceTextureAvailable out");
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Utils.log(1, TAG, "onSurfaceTextureSizeChanged into");

		Utils.log(1, TAG, "onSurfaceTextureSizeChanged out");
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Utils.log(1, TAG, "onSurfaceTextureDestroyed into");
		// Same teardown as RtspChangeThread under lock: stop recording, stop the player thread,
		// wait for it, then drop it.
		lock.lock();
		play_cameraBtn.setChecked(false);

		play_camera_image.setVisibility(View.GONE);
		tv_record_time.setVisibility(View.GONE);

		if (mPlayer != null) {
			mPlayer.stopRecord();
			mPlayer.setThreadLive(false);
			if (mPlayer != null) {
				mPlayer.stopPlayAudio();
				play_voiceBtn.setChecked(false);
			}
			try {
				mPlayer.join();
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			mPlayer = null;
		}
		lock.unlock();

		// The player is gone, so the next resume sends a positioned request.
		bNeedSpecialPause = true;

		pauseTime = seekBar.getProgress();

		Utils.log(1, TAG, "onSurfaceTextureDestroyed out");
		// Returning false tells TextureView not to release the SurfaceTexture itself.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		Utils.log(1, TAG, "--- onResume into");

		// Restarts the net speed ticks that onPause stopped.
		new GetNetSpeed().start();

		// Only device status 3 or 4 lets playback continue; any other status closes the activity.
		if (ipcInfo.getStatus() == 4 || ipcInfo.getStatus() == 3) 
		{
			Utils.startHeartThread();
			disappearThread = new DisappearThread();
			disappearThread.start();
		} else {
			finish();
			return;
		}

		Utils.log(1, TAG, "--- onResume out");

	}

	class GetNetSpeed extends Thread {
		@Override
		public void start() {
			ThreadManager.execute(this);
		}

		@Override
		public void run() {
			Utils.log(1, TAG, "GetNetSpeed into");
			StartGetNetSpeed = true;

			while (StartGetNetSpeed) {
				SystemClock.sleep(1000L);
				MainActivity.getInstance().statushandler.sendEmptyMessage(-1);
			}
			Utils.log(1, TAG, "GetNetSpeed out");
		}
	}

	void stopRecord() {
		Utils.log(1, TAG, "---stopRecord into");
		play_cameraBtn.setChecked(false);
		play_camera_image.setVisibility(View.GONE);
		tv_record_time.setVisibility(View.GONE);
		if (mPlayer != null) {
			try {
				mPlayer.stopRecord();
			} catch (Exception e) {
				Utils.log(4, TAG, "mPlayer.stopRecord() error");
				e.printStackTrace();
			}
			Utils.log(1, TAG, "mPlayer.stopRecord() success");
		}
		Utils.log(1, TAG, "---stopRecord out");
	}

	@Override
	protected void onPause() {
		Utils.log(1, TAG, "---onPause into");
		StartGetNetSpeed = false;
		// Pauses the remote stream, stops local recording and leaves the UI in the user-paused
		// state, so the large play button resumes.
		String cmd = Commond.REC_PAUSE();
		int result = NetCore.NMSendCmd(index, 848, cmd, cmd.length());

		if (mPlayer != null) {
			mPlayer.pause = true;
		}
		stopRecord();

		if (result < 0) {
			ipcInfo.setCmd(2);
		}

		PlayStopBtnLarge.setVisibility(View.VISIBLE);
		PlayStopBtn.setImageResource(R.drawable.record_play);
		pb.setVisibility(View.GONE);
		play_cameraBtn.setClickable(false);
		play_voiceBtn.setClickable(false);
		play = 1;
		super.onPause();
		Utils.log(1, TAG, "---onPause out");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.log(1, TAG, "onStop()");

	}

	@Override
	protected void onDestroy() {
		Utils.log(1, TAG, "---onDestroy into");
		// Unregistering first stops events during teardown; back() then sends the stop and
		// finishes.
		EventBus.getDefault().unregister(this);
		back();
		wait = false;
		unregisterReceiver(receiver);
		disappearstatus = false;
		if (soundPool != null) {
			soundPool.release();
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if(webRtcNS!=null){
			webRtcNS.NoiseReductionDestroy();
		}
		Utils.log(1, TAG, "---onDestroy out");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_cameraBtn:
			// Accepts a record toggle at most once every 3 s, and a negative gap from a clock
			// change is accepted. A click inside the window undoes the CheckBox's own toggle. API
			// level 18 or higher is required.
			currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime > 3000L || currentTime - lastClickTime < 0) {
				lastClickTime = currentTime;
				if (Build.VERSION.SDK_INT >= 18) {
					if (play_cameraBtn.isChecked()) {
						play_camera_image.setVisibility(View.VISIBLE);
						recordtime = 0;
						tv_record_time.setVisibility(View.VISIBLE);
						MainActivity.getInstance().statushandler.sendEmptyMessageDelayed(-2, 1000L);

						if (mPlayer != null) {
							mPlayer.startRecord(Utils.getCurrentTime(0));
						}
					} else {
						play_camera_image.setVisibility(View.GONE);
						tv_record_time.setVisibility(View.GONE);
						if (mPlayer != null) {
							mPlayer.stopRecord();
							Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(this, "系统版本过低", Toast.LENGTH_SHORT).show();
				}

			} else {
				play_cameraBtn.setChecked(!play_cameraBtn.isChecked());
			}
			break;
		}
	}

	class NetStateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Acts only when a network is connected or connecting; a lost network produces no
			// action here.
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null && info.isConnectedOrConnecting()) { 
				switch (info.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					// Wi-Fi: unless paused by the user, fetch the hour's history, request playback
					// from 00:00 and start the player.
					if (PlayStopBtnLarge.getVisibility() != View.VISIBLE) {
						new CmdThread(PlayRecordingActivity.this).start();
						startPlayThread("ConnectivityManager.TYPE_WIFI");
						videoopen = true;
					}
					break;
		
				case ConnectivityManager.TYPE_MOBILE:
					info.getSubtype();
					// other non-wifi networks are handled like mobile
				default:
					// Mobile and other types show a data warning while alarm_wifi is true, which
					// is the default. Yes stores false, so later changes start playback directly;
					// No leaves playback through back().
					SharedPreferences sp = getSharedPreferences("alarm", MODE_PRIVATE);
					boolean alarm_wifi = sp.getBoolean("alarm_wifi", true);

					if (alarm_wifi) { 
						String yesfontstr = context.getResources().getString(R.string.yes);
						String nofontstr = context.getResources().getString(R.string.no);
						MyAlertDialog al = new MyAlertDialog(context, "当前为非wifi环境,将产生大量流量,是否继续?", yesfontstr, nofontstr);
						al.setYesClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								sp.edit().putBoolean("alarm_wifi", false).commit();

								new CmdThread(PlayRecordingActivity.this).start();
								startPlayThread("ConnectivityManager.TYPE_MOBILE.default.yes");
								videoopen = true;
								al.getDialog().dismiss();
							}
						});
						al.setNoClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								videoopen = false;
								back();
								al.getDialog().dismiss();
							}
						});
						al.show();
					} else {
						if (PlayStopBtnLarge.getVisibility() != View.VISIBLE) {
							new CmdThread(PlayRecordingActivity.this).start();
							startPlayThread("ConnectivityManager.TYPE_MOBILE.default.yes");
							videoopen = true;
						}
					}
					break;
				}
			}
		}

		/**
		 * Dialog button listener that calls back().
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

	class CmdThread extends Thread {
		public CmdThread(PlayRecordingActivity a) {

		}

		@Override
		public void start() {
			ThreadManager.execute(this);
		}

		@Override
		public void run() {
			// Sends the 856 history query, whose reply recolors the seekbar, clears buffered
			// frames, and then requests playback from 00:00.
			int index = ipcInfo.getIndex();
			String gethourbody = Commond.GET_REC_HISTORY_CMD_BODY(year, month, day, hour);

			int result = NetCore.NMSendCmd(index, 856, gethourbody, gethourbody.length());
			if (result < 0) {
				ipcInfo.setCmd(2);
			}

			ipcInfo.frameClear(TAG + "_CmdThread");

			String header = Commond.REC_REQ_CMD_BODY(year, month, day, hour, 0 + "", 0 + "");
			result = NetCore.NMSendCmd(index, 842, header, header.length());

			if (mPlayer != null) {
				mPlayer.pause = false;
			}

			if (result < 0) {
				ipcInfo.setCmd(2);
			}
		}
	}

	class RtspChangeThread extends Thread {

		@Override
		public void start() {
			ThreadManager.execute(this);
		}

		@Override
		public void run() {
			AppLog.e("EEEE1");
			Utils.log(1, TAG, "RtspChangeThread into");
			// Returns without a texture. Otherwise it stops and joins the old player under lock,
			// then takes the lock again and gives up if another path created a player in between.
			SurfaceTexture ss = sfv_video.getSurfaceTexture();

			if (ss == null) {
				return;
			}
			lock.lock();
			Utils.log(1, TAG, "=====lock.lock() ==RtspChangeThread");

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
				Utils.log(1, TAG, "mPlayer.stopRecord() success");

			}

			lock.unlock();
			Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");

			lock.lock();
			Utils.log(1, TAG, "=====lock.lock() ==RtspChangeThread");
			if (mPlayer != null) {
				lock.unlock();
				Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");
				return;
			}
			// Waits half a second before binding a new Surface.
			SystemClock.sleep(500L);
			Surface sf = new Surface(ss);

			Utils.log(1, TAG, "====new PlayThread");
			mPlayer = new PlayThread(sf, ipcInfo, 1, MainActivity.getInstance().statushandler); // init PlayThread
																							
			Utils.log(1, "RecordConfigration", "decodeChange----自动切换");
		
			// The codec type is set on the new player before it starts.
			mPlayer.setVideoCodeType();
			PlayThread player = mPlayer;
			lock.unlock();

			Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");

			// The new player is started only after the lock is released, and only while no teardown
			// has dropped it meanwhile.
			if (player == mPlayer) {
				player.start();
			}

			Utils.log(1, TAG, "RtspChangeThread out");
		}
	}

	/**
	 * Pinching zooms the video about its center, and while zoomed a one-finger drag moves the zoom
	 * center; scale, the last scale and the center persist between events.
	 */
	OnTouchListener textrueviewtouch = new OnTouchListener() {
		float des1 = 0;
		float des2 = 0;
		float scale = 1.0f;
		float flastscale = 1.0f;
		private Matrix matrix = new Matrix();
		float fx = 0;
		float fy = 0;
		float x = 0;
		float y = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int count = event.getPointerCount();

			if (count == 2) {

				 midPoint = mid(event);

				// des is the Manhattan distance between the two fingers. Each event where it grew
				// adds 0.02 and each where it shrank subtracts 0.02, so scale stays at about 1 to
				// 5.
				des2 = Math.abs(event.getX(0) - event.getX(1)) + Math.abs(event.getY(0) - event.getY(1));
				if (des2 > des1) {
					if (scale <= 4.99f) {
						scale = scale + 0.02f;
					}
				}
				if (des2 < des1) {
					if (scale >= 1.01f) {
						scale = scale - 0.02f;
					}
				}

				// API 21 and higher use a fill-after ScaleAnimation from the previous scale; older
				// levels use a transform matrix.
				if (Build.VERSION.SDK_INT >= 21) {
					ScaleAnimation scaleAnimation = new ScaleAnimation(flastscale, scale, flastscale, scale,
							v.getWidth() / 2, v.getHeight() / 2);
					scaleAnimation.setFillAfter(true);

					sfv_video.startAnimation(scaleAnimation);
				} else {
					matrix.set(sfv_video.getMatrix());
					matrix.postScale(scale, scale, v.getWidth() / 2, v.getHeight() / 2);
					sfv_video.setTransform(matrix);

				}
				x = v.getWidth() / 2;
				y = v.getHeight() / 2;

				des1 = des2;
				flastscale = scale;

				// A scale of 1.2399 shows as 1.24x, and 1.00 or less clears the label.
				float f1 = new BigDecimal(flastscale).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				if (f1 > 1) {
					tv_zoom.setText(" " + f1 + "x ");

				} else {
					tv_zoom.setText("");
				}
				Utils.log(1, TAG, "onTouchEvent -" + flastscale);
			} else {
				if (scale > 1f) {
					if (count == 1) {

						if (event.getAction() == MotionEvent.ACTION_UP) {
							fx = 0;
							fy = 0;

						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							// Only every fifth move event is applied: count2 counts the skipped
							// ones up to 4.
							if (count2 > 3) {

								// fx and fy at 0 mark the start of a drag; ACTION_UP resets them.
								if (fx == 0 && fy == 0) {
									fx = event.getX();
									fy = event.getY();

								}

								// The center moves opposite to the finger, and a step is skipped
								// if it would leave the view.
								if (x - (event.getX() - fx) >= 0 && x - (event.getX() - fx) <= v.getWidth()
										&& y - (event.getY() - fy) >= 0 && y - (event.getY() - fy) <= v.getHeight()) {
									x = x - (event.getX() - fx);
									y = y - (event.getY() - fy);
								}

								if (Build.VERSION.SDK_INT >= 21) {
									ScaleAnimation scaleAnimation = new ScaleAnimation(flastscale, scale, flastscale,
											scale, x, y);
									scaleAnimation.setFillAfter(true);

									sfv_video.startAnimation(scaleAnimation);
								} else {
									matrix.set(sfv_video.getMatrix());
									matrix.postScale(scale, scale, x, y);
									sfv_video.setTransform(matrix);

								}

								fx = event.getX();
								fy = event.getY();
								count2 = 0;
							} else {
								count2++;
							}
						} else {
							count2 = 0;
						}
					}
				}
			}
			// Returning false lets the TextureView's click listener still receive taps.
			return false;
		}

		PointF mid(MotionEvent e) {
			float x = (e.getX(1) + e.getX(0)) / 2;
			float y = (e.getY(1) + e.getY(0)) / 2;
			return new PointF(x, y);
		}

		PointF midPoint;
	};

	int count2 = 0;
	/**
	 * On down, pins the bottom bar and the seekbar and shows the playing state; on up, seeks to
	 * the released position if its segment has video.
	 */
	OnTouchListener seekbartouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				layoutlock = true;
				seekbarlock = true;

				PlayStopBtnLarge.setVisibility(View.GONE);

				PlayStopBtn.setImageResource(R.drawable.record_stop);
				play = 0;
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {

				layoutlock = false;
				// Maps progress to a segment: with a max of 3600 and 20 segments each covers 180,
				// so 754 falls in segment 4. h is then clamped to the segment range.
				int h = seekBar.getProgress() / (seekBar.getMax() / partNum);
				int m = seekBar.getProgress() % (seekBar.getMax() / partNum);

				if (h >= partNum) {
					h = partNum - 1;
				}
				if (h < 0) {
					h = 0;
				}

				if (chs[h] == '1' || chs[h] == '2') {

					PlayStopBtnLarge.setVisibility(View.GONE);

					PlayStopBtn.setImageResource(R.drawable.record_stop);
					play = 0;

					// Seek sequence: clear buffered frames, block position reports, pause, show
					// progress, stop local recording under lock, then send a positioned request;
					// the 848 case clears videolock and lockpb.
					ipcInfo.frameClear(TAG + "_seekbartouch");
					videolock = true;
					String cmd2 = Commond.REC_PAUSE();
					int i = NetCore.NMSendCmd(index, 848, cmd2, cmd2.length());

					if (i < 0) {
						ipcInfo.setCmd(2);
					}
					lockpb = true;
					pb.setVisibility(View.VISIBLE);

					play_cameraBtn.setClickable(false);
					play_voiceBtn.setClickable(false);

					int time = seekBar.getProgress();
					min = (int) (time / 60);
					sec = time % 60;
					time_text.setText((min > 9 ? min : ("0" + min)) + ":" + (sec > 9 ? sec : ("0" + sec)));
					time_text.setVisibility(View.VISIBLE);

					lock.lock();

					play_cameraBtn.setClickable(false);
					play_voiceBtn.setClickable(false);
					stopRecord();
					lock.unlock();

					int min = seekBar.getProgress() / 60;
					int sec = seekBar.getProgress() % 60;

					String header = Commond.REC_REQ_CMD_BODY(year, month, day, hour, min + "", sec + "");
					int result = NetCore.NMSendCmd(index, 842, header, header.length());

					if (mPlayer != null) {
						mPlayer.pause = false;
					}
					if (result < 0) {
						ipcInfo.setCmd(2);
					}
				} else {
					// A gray segment has no video, so nothing is requested.
					Toast.makeText(PlayRecordingActivity.this, "无视频", Toast.LENGTH_LONG).show();
				}
				// Position reports may move the seekbar again once the finger is up.
				seekbarlock = false;
			}

			return false;
		}
	};

}
