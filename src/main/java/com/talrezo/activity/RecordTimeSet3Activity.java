/*
 * Shows and edits one device's time schedule, either the recording plan or, when opened from
 * DeviceDetectionActivity, the motion-detection alarm plan. On creation it picks the device from
 * MainActivity.deviceList, builds the views and sends the read commands through CmdUtil on a
 * ThreadManager worker. Replies come back as RecordTimeSet3ActivityEvent on the main thread, and
 * haveEventBus fills the radio groups and time fields from their JSON. Start and end times and
 * weekdays are picked in RTimeSetActivity and returned through onActivityResult. Pressing ensure
 * hands the current state to setThread, and a success event closes the screen.
 */
package com.talrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.RecordTimeSet3ActivityEvent;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.CmdUtil;
import com.talrezo.utils.Commond;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RecordTimeSet3Activity extends BaseActivity implements
		View.OnClickListener{

	RadioGroup radioGroup,recquality_group;
	RadioButton rb_allday,rb_custom,rb_none,rb_recquality_high,rb_recquality_low;
	RelativeLayout rl_starttime,rl_endtime;
	LinearLayout ll_recquality,ll_manualset,ll_chekgroup2;
	/**
	 * Only read by a log line; nothing in this class changes it.
	 */
	int mode = 0;
	
	// 0-高分辨率 1-低分辨率
	int quality = 0;
	private String TAG = RecordTimeSet3Activity.class.getSimpleName();
	/**
	 * Two-digit hour and minute strings shared by the display, the RTimeSetActivity round trip and
	 * the set command; they start empty until the device or picker fills them.
	 */
	String hour1 = "";
	String hour2 = "";
	String minute1 = "";
	String minute2 = "";
	String[] items;
	/**
	 * Seven '0'/'1' characters; setThread parses it as binary for the command, and getCycleStr
	 * reads it position by position for the weekday labels.
	 */
	String cycle = "0000000";
	TextView tv_title,tv_title_sub;
	/**
	 * Index into MainActivity.deviceList passed in the intent, while index is the device's own
	 * index given to every CmdUtil command.
	 */
	private int position;
	private int index;
	private DeviceInfo device;
	TextView tx_time, tx_day;
	Button ensureBtn, cancelBtn;

	// 页面标识 1 处于录像时间设置界面 2 处于移动侦测时间设置界面
	int activity = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_time_set3_activity_layout);
		// Registered before the read thread starts, so replies to those commands reach
		// haveEventBus; onDestroy unregisters.
		EventBus.getDefault().register(this);
		
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		device = MainActivity.deviceList.get(position);
		device.setHandlerActivity(MainActivity.getInstance().statushandler);
		index = device.getIndex();

		// The "activity" extra must be present, since equals is called on it; any value other than
		// DeviceDetectionActivity keeps the recording mode.
		String title = intent.getStringExtra("activity");
		if(title.equals("DeviceDetectionActivity")){
			activity = 2;
		}
		// activity must be set before init, because init hides the quality row and retitles the
		// screen for mode 2.
		init();

		Thread get = new Thread(new getThread(this));
		get.start();
	}

	protected void init() {
		// Runs first because it assigns tv_title, which the mode-2 branch below writes to.
		initActionBar();
		items = getResources().getStringArray(R.array.day_text);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		ll_recquality=findViewById(R.id.ll_recquality);
		recquality_group=findViewById(R.id.recquality_group);
		rb_recquality_high=findViewById(R.id.rb_recquality_high);
		rb_recquality_low=findViewById(R.id.rb_recquality_low);
		tv_title_sub=findViewById(R.id.tv_title_sub);
		if(activity == 2){
			ll_recquality.setVisibility(View.GONE);
			tv_title.setText(R.string.alarmtime_model_set_activity);
			tv_title_sub.setVisibility(View.GONE);
		}
		
		ll_chekgroup2=findViewById(R.id.ll_chekgroup2);
		ll_manualset=findViewById(R.id.ll_manualset);
		rl_starttime=findViewById(R.id.rl_starttime);
		rl_endtime=findViewById(R.id.rl_endtime);
		// 录像时间设置
		tx_time = (TextView) findViewById(R.id.tx_time);
		tx_day = (TextView) findViewById(R.id.tx_day);

		radioGroup=findViewById(R.id.radioGroup);
		rb_none=findViewById(R.id.rb_none);
		rb_allday=findViewById(R.id.rb_allday);
		rb_custom=findViewById(R.id.rb_custom);
		rl_starttime.setOnClickListener(this);
		rl_endtime.setOnClickListener(this);
		// Only the custom choice shows the manual start/end/day row; the device reply also drives
		// this listener when it calls radioGroup.check.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_allday://全天录像
						ll_manualset.setVisibility(View.GONE);
						break;
					case R.id.rb_custom://自定义
						ll_manualset.setVisibility(View.VISIBLE);
						break;
					case R.id.rb_none://关闭
						ll_manualset.setVisibility(View.GONE);
						break;
				}
			}
		});
	}

	private void initActionBar() {
		// 动作栏
		getSupportActionBar().hide();
		findViewById(R.id.iv_title_left).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title_center);
		tv_title.setVisibility(View.VISIBLE);
	}
	
	 
	 @Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		// Adds a log line for each request code launched from this screen.
		Utils.log(4, TAG, "startActivityForResult------requestCode:" + requestCode);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.log(4, TAG,"onActivityResult------requestCode:" + requestCode
				+ "---resultCode:" + resultCode + "---Intent:" + (data == null));
		// Any result code is accepted as long as extras exist, and all five values are overwritten
		// together from the picker's bundle.
		if (data != null) {
			if (data.getExtras() == null) {
				return;
			}
			Bundle bundle = data.getExtras();
			hour1 = bundle.getString("hour1");
			hour2 = bundle.getString("hour2");
			minute1 = bundle.getString("minute1");
			minute2 = bundle.getString("minute2");
			cycle = bundle.getString("cycle");
			
			tx_time.setText(hour1+":"+minute1+"-"+hour2+":"+minute2);
			tx_day.setText(getCycleStr());
		}
	}
	
	/**
	 * Position 0 of cycle maps to items[0]; for i from 1 to 6, position 7-i maps to items[i], so
	 * cycle "1000001" gives items[0] + " " + items[1]. cycle must hold at least seven characters.
	 */
	String getCycleStr(){
        char[] chars = cycle.toCharArray();
        String str = "";
        for (int i = 0; i < 7; i++) {
            if(i==0){
                if(chars[0] == '1'){
                    str += (items[0]);
                }
            }else{
                if (chars[7 - i] == '1') {
                    str += (" "+items[i]);
                }
            }
        }
        return str;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:
			// 判断2个时间段大小是否合理
			if (ll_chekgroup2.getVisibility() != View.VISIBLE
					|| radioGroup.getCheckedRadioButtonId() != R.id.rb_custom) {
				// 提交参数
				setTime();
			} else {
				// Both sides parse as HH:mm on the same base day. Equal times are rejected, and if
				// the fields are still empty both parses fail to 0, so 0 < 0 is false and the
				// toast shows.
				if (getTimeSec(hour1 + ":" + minute1) < getTimeSec(hour2 + ":"
						+ minute2)) {
					setTime();
				} else {
					Toast.makeText(this, R.string.fail_earlier_timeset,
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.iv_title_left:
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.rl_starttime://开始结束时间
		case R.id.rl_endtime:
			// 录像时间设置
			Intent i23 = new Intent(this, RTimeSetActivity.class);
			i23.putExtra("11", "");
			Bundle b = new Bundle();
			b.putString("hour1", hour1);
			b.putString("hour2", hour2);
			b.putString("minute1", minute1);
			b.putString("minute2", minute2);
			b.putString("cycle", cycle);
			i23.putExtras(b);
			startActivityForResult(i23, 2);
			break;
		default:
			break;
		}
	}

	// 提交参数
	private void setTime() {
		
		// Maps the quality radio to the command value: high is 0, low is 1, and no selection falls
		// back to 0.
		switch (recquality_group.getCheckedRadioButtonId()) {
		case R.id.rb_recquality_high:
			quality = 0;
			break;
		case R.id.rb_recquality_low:
			quality = 1;
			break;
		default:
			quality = 0;
			break;
		}
		
		setThread set = new setThread(this);
		set.start();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void haveEventBus(RecordTimeSet3ActivityEvent Event) {
		String str= (String) Event.getMsg().obj;
		AppLog.e("EEEE  " + str);
		switch (Event.getMsg().what) {
			// Codes 836, 878 and 882 all report a successful set and close the screen.
			case 836:
				Toast.makeText(this, R.string.record_set_success,
						Toast.LENGTH_SHORT).show();
				Utils.log(1, TAG, "record set success");
				finish();
				break;
			case 878:
				Toast.makeText(this, R.string.record_set_success,
						Toast.LENGTH_SHORT).show();
				Utils.log(1, TAG, "record set success");
				finish();
				break;
			case 882:
				Toast.makeText(this, R.string.record_set_success,
						Toast.LENGTH_SHORT).show();
				Utils.log(1, TAG, "record set success");
				finish();
				break;
		// 网络断开 返回list界面
			case 3:
				Toast.makeText(this, R.string.network_disconnect,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			// 834 and 880 carry the plan as JSON: a "time" object with "alldayenabled" and an
			// optional "timesection" holding enabled, cycle, starttime and endtime.
			case 834:
			case 880:
			JSONObject jsonObject = new JSONObject();
			try {
				if (Event.getMsg().obj != null) {
					jsonObject = new JSONObject(str);
					if (jsonObject.has("time")) {
						jsonObject = new JSONObject("" + jsonObject.get("time"));

						boolean alldayable = (jsonObject.getInt("alldayenabled") == 1) ? true : false;
						boolean timeSectionEnable=false;

						if (jsonObject.has("timesection")) {
							jsonObject = new JSONObject("" + jsonObject.get("timesection"));
							timeSectionEnable = (jsonObject.getInt("enabled") == 1) ? true : false;
							// OR-ing in 0x80 forces an eight-digit binary string for cycle values
							// below 256, and dropping that leading 1 leaves a zero-padded
							// seven-bit string: 5 becomes 133, "10000101", then "0000101". Wider
							// values give "0000000".
							cycle =  Integer.toBinaryString(jsonObject.getInt("cycle") | 0x80);
							if (cycle.length() == 8) {
								cycle = cycle.substring(1);
							} else {
								cycle = "0000000";
							}
							String startTime = jsonObject.getString("starttime");
							if (startTime != null) {
								// Times arrive as HHmm, so the first two characters are the hour
								// and the next two the minutes.
								hour1 = startTime.substring(0, 2);
								minute1 = startTime.substring(2, 4);
							}
							String endTime = jsonObject.getString("endtime");
							if (endTime != null) {
								hour2 = endTime.substring(0, 2);
								minute2 = endTime.substring(2, 4);
							}
						}
						// All-day takes priority over the time section, and none is chosen when
						// neither flag is 1.
						if(alldayable){
							radioGroup.check(R.id.rb_allday);
						}else if(timeSectionEnable){
							radioGroup.check(R.id.rb_custom);
						}else{
							radioGroup.check(R.id.rb_none);
						}

						tx_time.setText(hour1+":"+minute1+"-"+hour2+":"+minute2);
						tx_day.setText(getCycleStr());

						Utils.log(1, TAG, "record etm has changed :" + mode);
					}
				}
			} catch (Exception e) {
				Log.d(TAG, " " + e.getMessage());
			}
			Utils.log(1, TAG, "views have been refreshed");
			break;
		// 获取录像质量
			case 860:
				try {
					if (Event.getMsg().obj != null) {
				    JSONObject resultObject = Commond.GET_CMD_RESULT(Event.getMsg().obj.toString());
						// Only when the device reports rec_quality does the quality row appear; 11
						// selects high, 12 and 13 select low, and other values leave the selection
						// unchanged.
						if (resultObject.has("rec_quality")) {
							
							ll_recquality.setVisibility(View.VISIBLE);
							int datatype =  Integer.parseInt(""+resultObject.get("rec_quality"));
							
							switch (datatype) {
							case 11:
								rb_recquality_high.setChecked(true);
								break;
							case 12:
								rb_recquality_low.setChecked(true);
								break;
							case 13:
								rb_recquality_low.setChecked(true);
								break;

							default:
								break;
							}
							
							Utils.log(1, TAG, "mode_group has changed ");
						}
					}
				} catch (Exception e) {
					Utils.log(Log.INFO, TAG, "GET_REC_QUALITY_CMD: "+e.getMessage());
				}
				break;
			default:
			break;
		}
	}

	/**
	 * start is overridden so the work runs on ThreadManager instead of a new thread; run reads the
	 * outer activity's mode and index.
	 */
	class getThread extends Thread {
		private RecordTimeSet3Activity recordTimeSetActivity;
		@Override
		public void start() {
			ThreadManager.execute(this);
		}
		public getThread(RecordTimeSet3Activity activity) {
			this.recordTimeSetActivity = activity;
		}

		@Override
		public void run() {
			// The recording mode asks for both the record plan and the quality, each answered by
			// its own event; the detection mode asks only for the alert time info.
			if (activity == 1) {
				CmdUtil.CMD_Get_VideoRecord_Plan(index);
				CmdUtil.CMD_Get_RecQuality(index);
			} else {
				CmdUtil.CMD_Get_AlertTime_Info(index);
			}
		}
	}

	/**
	 * Posts the current settings on a ThreadManager worker; the outcome arrives later as an event
	 * rather than a return value.
	 */
	class setThread extends Thread {
		private RecordTimeSet3Activity recordTimeSetActivity;
		
		@Override
		public void start() {
			ThreadManager.execute(this);
		}

		public setThread(RecordTimeSet3Activity activity) {
			this.recordTimeSetActivity = activity;
		}

		@Override
		public void run() {
			try {
				int enabled = 1;
				// The schedule mode goes to the device as 1 for all day, 2 for custom and 3 for
				// none; with nothing checked it stays 1.
				int c = radioGroup.getCheckedRadioButtonId();
				if(c == R.id.rb_allday){
					enabled = 1;
				}else if(c == R.id.rb_custom){
					enabled = 2;
				}else if(c == R.id.rb_none){
					enabled = 3;
				}
				// Reverses the read-side conversion, so "0000101" is sent as 5.
				int eee = Integer.parseInt(cycle, 2);
				String hour = hour1;
				String minute = minute1;
				String hour22 = hour2;
				String minute22 = minute2;
				// Both ends are sent as HH:mm:00 even when the mode is not custom.
				String t1 = hour + ":" + minute + ":00";
				String t2 = hour22 + ":" + minute22 + ":00";
				if (activity == 1){
					CmdUtil.CMD_Set_Record_Plan(index, enabled,
							t1, t2,eee);
					CmdUtil.CMD_Set_RecQuality(index, quality);
				}
				else{
					CmdUtil.CMD_Set_MD_Plan(index, enabled,
							t1, t2,eee);
				}
			} catch (Exception e) {
				Utils.log(4, TAG, " " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(MainActivity.getInstance().statushandler);
		// The device handler is reattached on every resume, and the screen closes unless the
		// device status is 3 or 4.
		if (device.getStatus() != 3 && device.getStatus() != 4) {
			finish();
			return;
		}
		Utils.startHeartThread();
	}

	private String getTime(Date date) {
		Log.d("getTime()", "choice date millis: " + date.getTime());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}

	/**
	 * Reformats a yyyyMMddHHmm string as yyyy-MM-dd HH:mm, returning an empty string and logging
	 * the trace when parsing fails; getSetTimeString does the reverse.
	 */
	private String getShowTimeString(String str) {
		String s = "";
		SimpleDateFormat format1;
		SimpleDateFormat format2;
		try {
			format1 = new SimpleDateFormat("yyyyMMddHHmm");
			format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			s = format2.format(format1.parse(str));
			Utils.log(1, TAG, "getShowTimeString: " + s);
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.toString());
			for (int i = 0; i < e.getStackTrace().length; i++) {
				Utils.log(4, TAG, " " + e.getStackTrace()[i]);
			}
			e.printStackTrace();
		}
		return s;
	}

	private String getSetTimeString(String str) {
		String s = "";
		SimpleDateFormat format1;
		SimpleDateFormat format2;
		try {
			format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			format2 = new SimpleDateFormat("yyyyMMddHHmm");
			s = format2.format(format1.parse(str));
			Utils.log(1, TAG, "getSetTimeString: " + s);
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.toString());
			for (int i = 0; i < e.getStackTrace().length; i++) {
				Utils.log(4, TAG, " " + e.getStackTrace()[i]);
			}
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Parses HH:mm into milliseconds on the formatter's base date in the default time zone, so two
	 * results compare in clock order; failure returns 0.
	 */
	private long getTimeSec(String str) {
		long sec = 0L;
		SimpleDateFormat format1;
		try {
			format1 = new SimpleDateFormat("HH:mm");
			sec = format1.parse(str).getTime();
			Utils.log(1, TAG, "getTimeSec: " + sec);
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.toString());
			for (int i = 0; i < e.getStackTrace().length; i++) {
				Utils.log(4, TAG, " " + e.getStackTrace()[i]);
			}
			e.printStackTrace();
		}
		return sec;
	}
}
