/*
 * Shows a 6-week month calendar and a 24-hour strip for one camera, asks EZOpenSDK for the
 * selected day's recordings from cloud storage or from the device, and opens a playback screen for
 * an hour that has recordings. Each query runs on a worker thread. It refills
 * ezDeviceRecordFilAllBeanList and ezBooleanMap, then posts an EZPlaybackActivityEvent whose state
 * (1 device, 2 cloud) tells the main-thread subscriber which beans to paint and mark as playable.
 * Day taps, month changes, source toggles and onResume all rerun the query for the current year,
 * month and date fields. init must run before anything else touches the views or arrays, and the
 * EventBus registration made in onCreate is dropped in onDestroy.
 */
package com.ys7;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Utils;
import com.talrezo.utils.Commond;
import com.briretia.weichat.R;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.ndk.api.NetCore;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.ys7.bean.EZDeviceRecordFilAllBean;
import com.ys7.bean.EZPlaybackActivityEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EZPlaybackActivity extends Activity implements OnClickListener {
	/**
	 * The values match the status characters '0', '1' and '2' in the history strings and pick the
	 * drawable used for a day cell or an hour cell.
	 */
	public static final int ALERT_TYPE_NULL = 0;
	public static final int ALERT_TYPE_NORMAL = 1;
	public static final int ALERT_TYPE_EVENT = 2;

	private LinearLayout select01Ll;
	private LinearLayout select02Ll;
	private ImageView select01Iv;
	private ImageView select02Iv;
	private TextView select01Tv;
	private TextView select02Tv;
	private TextView dateText;
	private ImageView preBtn;
	private ImageView nextBtn;
	private LinearLayout dateLayout;
	private LinearLayout hourLayout;
	private Calendar cal;
	private int year;
	private int month;
	private int date = 1;
	/**
	 * Holds 42 grid cells in row-major order, so cell index = row * 7 + column, and a month's day
	 * d sits at index week + d - 1.
	 */
	private TextView dayText[];
	/**
	 * Index equals the hour of day, 0 to 23.
	 */
	private TextView hourText[];
	private int position = 0;
	private String[] dayName;
	private String[] outDayName;
	private DayClickListener dayClickListener;
	private String TAG = "PlaybackActivity";
	private DisplayMetrics outMetrics;
	private int screenWidth;
	private HorizontalScrollView scroll;
	private ImageView preHourBtn;
	private ImageView nextHourBtn;
	private DeviceInfo ipcInfo;
	private String verifyCode;
	/**
	 * Holds the per-hour status characters from the last parsed history reply. Until a reply sets
	 * them, this field and chsmonth stay null, and DayClickListener then paints every day and hour
	 * as empty.
	 */
	char[] chsday;
	// 一个月31天
	char[] chsmonth;

	String resultmonth;
	// 一天24小时
	String resultday;
	/**
	 * Static, so it outlives a single activity instance. Key is an hour 0 to 23; true means at
	 * least one recording in the latest result starts in that hour. Worker threads clear it while
	 * the main thread reads it, and HourClickListener opens playback only for hours marked true.
	 */
	public static Map<Integer, Boolean> ezBooleanMap = new ConcurrentHashMap<Integer, Boolean>();
	/**
	 * Refilled by the search lambdas on a worker thread and read by haveEventBus on the main
	 * thread. Each bean is tagged ALERT_TYPE_STORAGE for device results or ALERT_TYPE_BACKUP for
	 * cloud results.
	 */
	List<EZDeviceRecordFilAllBean> ezDeviceRecordFilAllBeanList = new ArrayList<EZDeviceRecordFilAllBean>();
	private String deviceSerial = "";
	/**
	 * true is clound ,false is device
	 */
	private boolean isYsstorage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ezplayback);

		// Registers haveEventBus as the receiver for the events posted by the search methods;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);

		Intent intent = getIntent();
		// Both extras are passed on unchanged to the playback activity started by
		// HourClickListener.
		verifyCode = intent.getStringExtra("verifyCode");
		deviceSerial = intent.getStringExtra("deviceSerial");
		init();
	}

	private void init() {

		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		screenWidth = outMetrics.widthPixels;

		select01Ll = (LinearLayout) findViewById(R.id.select01_ll);
		select02Ll = (LinearLayout) findViewById(R.id.select02_ll);
		select01Iv = (ImageView) findViewById(R.id.select01_iv);
		select02Iv = (ImageView) findViewById(R.id.select02_iv);
		select01Tv = (TextView) findViewById(R.id.select01_tv);
		select02Tv = (TextView) findViewById(R.id.select02_tv);
		select01Ll.setOnClickListener(this);
		select02Ll.setOnClickListener(this);

		dateText = (TextView) findViewById(R.id.date_text);
		preBtn = (ImageView) findViewById(R.id.pre_btn);
		nextBtn = (ImageView) findViewById(R.id.next_btn);

		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		preHourBtn = (ImageView) findViewById(R.id.pre_hour_btn);
		nextHourBtn = (ImageView) findViewById(R.id.next_hour_btn);

		preHourBtn.setOnClickListener(this);
		nextHourBtn.setOnClickListener(this);
		dayClickListener = new DayClickListener();

		dateLayout = (LinearLayout) findViewById(R.id.date_layout);
		hourLayout = (LinearLayout) findViewById(R.id.hour_layout);
		scroll = (HorizontalScrollView) findViewById(R.id.hour_scroll);
		// 42 cells are 6 weeks of 7 days, so the largest leading offset (6) plus the longest month
		// (31) still fits: 6 + 31 = 37 < 42.
		dayText = new TextView[42];
		dayName = new String[42];
		outDayName = new String[42];
		hourText = new TextView[24];

		// The order matters because both methods append rows to dateLayout: the weekday header
		// must come first, then the six grid rows.
		drawDayName();
		drawDayWidget();

		// The calendar starts on today's month, and date starts as today's day, which is the day
		// the first query uses.
		cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		date = cal.get(Calendar.DATE);
		// Calendar months are zero-based, so month 2 is shown as year-3.
		dateText.setText(year + "-" + (month + 1));

		drawDayNumber(year, month);
		drawHour();
	}

	/**
	 * 日历头，星期几
	 */
	private void drawDayName() {

		// This local array shadows the dayName field; it only holds the header labels and leaves
		// the field untouched.
		String[] dayName = getResources().getStringArray(R.array.day_name);
		LinearLayout ll = new LinearLayout(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(layoutParams);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		// Every header label gets weight 1, like every grid cell, so the seven columns share the
		// width equally and line up with the grid below.
		for (int i = 0; i < dayName.length; i++) {
			TextView txt = new TextView(this);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			txt.setLayoutParams(params);
			txt.setTextColor(getResources().getColor(R.color.day_name));
			txt.setText(dayName[i]);
			txt.setGravity(Gravity.CENTER);
			ll.addView(txt);
		}
		dateLayout.addView(ll);
	}

	/**
	 * 日历的小部件，一个月只有 6*7个
	 */
	private void drawDayWidget() {
		int index = 0;
		// Builds the grid once; drawDayNumber later changes only the text, colours and listeners
		// of these cells.
		for (int i = 0; i < 6; i++) {
			LinearLayout ll = new LinearLayout(this);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(layoutParams);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < 7; j++) {
				TextView txt = new TextView(this);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.weight = 1.0f;
				txt.setLayoutParams(params);
				txt.setBackgroundResource(R.drawable.in_day);
				txt.setGravity(Gravity.CENTER);
				ll.addView(txt);

				dayText[index] = txt;
				index++;
			}
			dateLayout.addView(ll);
		}
	}

	/**
	 * DAY_OF_WEEK is 1 for Sunday, so week is 0 to 6 and counts the leading cells taken by the
	 * previous month. Example: a 30-day month whose 1st is a Wednesday gives week 3, so in-month
	 * days fill cells 3 to 32, and cells 33 to 41 show 1 to 9 of the next month.
	 */
	private void drawDayNumber(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);

		// 获取该月一号
		int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// 获取该月总天数
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		int pre_days;

		// Gets the previous month's length so the leading cells can be numbered backwards. With
		// pre_days 31 and week 3, cells 0 to 2 read 29, 30 and 31.
		Calendar pre_c = Calendar.getInstance();
		pre_c.set(Calendar.MONTH, month - 1);
		pre_days = pre_c.getActualMaximum(Calendar.DAY_OF_MONTH);

		int index = 0;

		// Both arrays are cleared so that no cell keeps a number from the month drawn before.
		for (int i = 0; i < dayName.length; i++) {
			dayName[i] = null;
			outDayName[i] = null;
		}

		int day = 1;
		for (int i = week; i < week + days; i++) {
			dayName[i] = String.valueOf(day);
			day++;
		}

		index = 0;
		for (int i = pre_days - week + 1; i <= pre_days; i++) {
			outDayName[index] = String.valueOf(i);
			index++;
		}

		day = 1;
		for (int i = (week + days); i < 42; i++) {
			outDayName[i] = String.valueOf(day);
			day++;
		}

		// First pass: in-month cells get a two-digit label ("5" becomes "05"), the in-day style
		// and the day listener. Every other cell is blanked and loses its listener, so only days
		// of the shown month can be tapped.
		for (int i = 0; i < dayText.length; i++) {
			String tmp = null;
			if ((tmp = dayName[i]) != null) {
				if (tmp.length() == 1) {
					tmp = "0" + tmp;
				}
				dayText[i].setText(tmp);
				dayText[i].setBackgroundResource(R.drawable.in_day);
				dayText[i].setTextColor(getResources().getColor(
						R.color.in_day_name));
				dayText[i].setOnClickListener(dayClickListener);
			} else {
				dayText[i].setText("");
				dayText[i].setOnClickListener(null);

			}
		}

		// Second pass: fills the blank cells with neighbouring-month numbers in the out-day style.
		// They get no listener, because the first pass already removed it.
		for (int i = 0; i < dayText.length; i++) {
			String tmp = null;
			if ((tmp = outDayName[i]) != null) {
				if (tmp.length() == 1) {
					tmp = "0" + tmp;
				}
				dayText[i].setText(tmp);
				dayText[i].setBackgroundResource(R.drawable.out_day);
				dayText[i].setTextColor(getResources().getColor(
						R.color.out_day_name));
			}
		}

	}

	/**
	 * Each label reads HH:00 and gets its own HourClickListener holding its index, so a tap knows
	 * its hour without reading the text.
	 */
	private void drawHour() {
		for (int i = 0; i < 24; i++) {
			TextView txt = new TextView(this);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 10, 0);
			txt.setLayoutParams(params);
			txt.setBackgroundResource(R.drawable.hour);
			txt.setTextColor(getResources().getColor(R.color.in_day_name));
			txt.setGravity(Gravity.CENTER);
			txt.setOnClickListener(new HourClickListener(i));
			if (i < 10) {
				txt.setText("0" + i + ":00");
			} else {
				txt.setText(i + ":00");
			}

			hourLayout.addView(txt);
			hourText[i] = txt;
		}
	}

	/**
	 * Only in-month cells carry this listener, so their text is always a two-digit number.
	 * Integer.parseInt turns "05" into 5 for the date field. The listener repaints the cached
	 * status strings and then reruns the query for the new date.
	 */
	class DayClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Utils.log(1, TAG, "DayClickListener into");

			// This highlight is painted at once. The repaint loops below call drawAlertDay, which
			// gives the cell of the new date its _select drawable.
			v.setBackgroundResource(R.drawable.alert_day_select);

			TextView tmpText = (TextView) v;

			date = Integer.parseInt((String) tmpText.getText());

			if (chsmonth != null && chsday != null) {
				for (int i = 0; i < chsmonth.length; i++) {
					if ('1' == chsmonth[i]) {
						drawAlertDay(i, ALERT_TYPE_NORMAL);
					} else if ('2' == chsmonth[i]) {
						drawAlertDay(i, ALERT_TYPE_EVENT);
					} else if ('0' == chsmonth[i]) {
						drawAlertDay(i, ALERT_TYPE_NULL);
					}
				}

				for (int i = 0; i < chsday.length; i++) {
					if ('1' == chsday[i]) {
						drawAlertHour(i, ALERT_TYPE_NORMAL);
					} else if ('2' == chsday[i]) {
						drawAlertHour(i, ALERT_TYPE_EVENT);
					} else if ('0' == chsday[i]) {
						drawAlertHour(i, ALERT_TYPE_NULL);
					}
				}
			} else {
				// Without cached status, every day and hour is painted empty. drawAlertDay skips
				// any index at or past the 42-cell grid, so looping to 31 stays in range for every
				// offset.
				for (int i = 0; i < 31; i++) {
					drawAlertDay(i, ALERT_TYPE_NULL);
				}

				for (int i = 0; i < 24; i++) {
					drawAlertHour(i, ALERT_TYPE_NULL);
				}
			}
			if (isYsstorage) {
				searchRecordFileFromCloud(deviceSerial);
			} else {
				searchRecordFileFromDevice(deviceSerial);

			}

		}
	}

	class HourClickListener implements OnClickListener {

		int Hour = -1;

		public HourClickListener(int i) {
			Hour = i;
		}

		@Override
		public void onClick(View v) {

			// Checking containsKey first avoids unboxing a null Boolean for an hour that has no
			// entry.
			if (ezBooleanMap.containsKey(Hour) && ezBooleanMap.get(Hour)) {
				Intent intent;
				// The source toggle picks the player: cloud recordings go to
				// EZPlayCloudRecordingActivity, device recordings to EZPlayRecordingActivity.
				if (isYsstorage) {
					intent = new Intent(EZPlaybackActivity.this,
							EZPlayCloudRecordingActivity.class);
				} else {
					intent = new Intent(EZPlaybackActivity.this,
							EZPlayRecordingActivity.class);
				}

				// Every extra is a String. The hour is unpadded (7 becomes "7") and the month is
				// one-based (month 0 becomes "1").
				intent.putExtra("hour", Hour + "");
				intent.putExtra("year", Integer.toString(year));
				intent.putExtra("month", Integer.toString(month + 1));
				intent.putExtra("day", Integer.toString(date));
				intent.putExtra("deviceSerial", deviceSerial);
				intent.putExtra("verifyCode", verifyCode);
				startActivity(intent);
			} else {
				ToastUtils.showToast("此时段没有视频！");
			}
		}

	}

	/**
	 * select01 switches to cloud storage and select02 to the device, each rerunning the query at
	 * once. An exception thrown in any branch is caught and dropped, and the steps after the
	 * throwing call in that branch do not run.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.select01_ll:
				isYsstorage = true;
				searchRecordFileFromCloud(deviceSerial);
				select(true, false);
				break;
			case R.id.select02_ll:
				isYsstorage = false;
				searchRecordFileFromDevice(deviceSerial);
				select(false, true);
				break;
			case R.id.pre_btn:

				// Going back from January wraps to December of the previous year: month 0 becomes
				// 11 and year drops by one.
				if (month == 0) {
					year--;
					month = 11;
				} else {
					month--;
				}
				dateText.setText(year + "-" + (month + 1));
				drawDayNumber(year, month);
				// onMonthChanged runs before fresh so that date is clamped to the new month before
				// it is sent in the history command.
				onMonthChanged();
				fresh(date);
				break;
			case R.id.next_btn:
				if (month == 11) {
					year++;
					month = 0;
				} else {
					month++;
				}

				dateText.setText(year + "-" + (month + 1));
				drawDayNumber(year, month);
				onMonthChanged();
				fresh(date);
				break;
			case R.id.pre_hour_btn:
				// Each arrow scrolls the hour strip by half the screen width.
				scroll.smoothScrollBy(-screenWidth / 2, 0);
				break;
			case R.id.next_hour_btn:
				scroll.smoothScrollBy(screenWidth / 2, 0);
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the selected state on both icon/label pairs, so exactly the chosen source appears
	 * selected.
	 */
	private void select(boolean select01, boolean select02) {
		select01Iv.setSelected(select01);
		select01Tv.setSelected(select01);
		select02Iv.setSelected(select02);
		select02Tv.setSelected(select02);

	}

	/**
	 * Clamps date to the new month's length: date 31 on a 30-day month becomes 30. It then clears
	 * the playable hours and the hour colours so the old month's hours cannot be opened before the
	 * new query posts its result.
	 */
	private void onMonthChanged() {
		Calendar c = Calendar.getInstance();
		c.set(year, month, 1);
		date = Math.min(date, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		ezBooleanMap.clear();
		resetDrawEZAlertHour();
		if (isYsstorage) {
			searchRecordFileFromCloud(deviceSerial);
		} else {
			searchRecordFileFromDevice(deviceSerial);
		}
	}

	/**
	 * Builds the history command for year, one-based month and the given date, then sends it with
	 * command code 856 on ipcInfo's channel. The reply is handled by the case 856 branch of
	 * haveEventBus. A negative return sets ipcInfo's cmd to 2.
	 */
	private void fresh(int date) {
		int channelID = ipcInfo.getIndex();

		String videoCmd = Commond.GET_REC_HISTORY_CMD_BODY(
				Integer.toString(year), Integer.toString((month + 1)),
				Integer.toString(date));

		int ret = NetCore.NMSendCmd(channelID, 856, videoCmd,
				videoCmd.length());
		if (ret < 0) {
			ipcInfo.setCmd(2);
		}

	}

	/**
	 * Tags for EZDeviceRecordFilAllBean.getType(): STORAGE marks device files and BACKUP marks
	 * cloud files. They share values with ALERT_TYPE_NORMAL and ALERT_TYPE_EVENT but are used only
	 * as bean tags.
	 */
	private static final int ALERT_TYPE_STORAGE = 1;
	private static final int ALERT_TYPE_BACKUP = 2;

	/**
	 * Delivered on the main thread, so the branches may update views. State 1 paints device
	 * results, 2 paints cloud results, 3 reports a lost connection and closes the screen, and 856
	 * paints the history status strings.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void haveEventBus(EZPlaybackActivityEvent ezPlaybackActivityEvent) {
		try {

			int cmdStatus = ezPlaybackActivityEvent.getState();
			switch (cmdStatus) {

			case 1: {
				resetDrawEZAlertHour();
				// The strip is reset first, and only beans carrying this branch's tag are drawn,
				// so results from the other source never light an hour.
				for (int i = 0; i < ezDeviceRecordFilAllBeanList.size(); i++) {
					EZDeviceRecordFilAllBean ezDeviceRecordFilAllBean = ezDeviceRecordFilAllBeanList
							.get(i);
					if (ezDeviceRecordFilAllBean != null
							&& ezDeviceRecordFilAllBean.getType() == ALERT_TYPE_STORAGE) {
						EZDeviceRecordFile ezDeviceRecordFile = ezDeviceRecordFilAllBean
								.getEzDeviceRecordFile();
						// The 0 to 23 range check keeps the start hour a valid index into hourText
						// before it is drawn and marked playable.
						if (ezDeviceRecordFile != null
								&& ezDeviceRecordFile.getStartTime().get(
										Calendar.HOUR_OF_DAY) > -1
								&& ezDeviceRecordFile.getStartTime().get(
										Calendar.HOUR_OF_DAY) < 24) {
							drawEZAlertHour(ezDeviceRecordFile.getStartTime()
									.get(Calendar.HOUR_OF_DAY));
							ezBooleanMap.put(ezDeviceRecordFile.getStartTime()
									.get(Calendar.HOUR_OF_DAY), true);
						}
					}

				}
				break;
			}
			case 2: {
				resetDrawEZAlertHour();
				AppLog.e("EEEEE " + ezDeviceRecordFilAllBeanList.size());
				for (int i = 0; i < ezDeviceRecordFilAllBeanList.size(); i++) {
					EZDeviceRecordFilAllBean ezDeviceRecordFilAllBean = ezDeviceRecordFilAllBeanList
							.get(i);
					if (ezDeviceRecordFilAllBean != null
							&& ezDeviceRecordFilAllBean.getType() == ALERT_TYPE_BACKUP) {
						EZCloudRecordFile ezCloudRecordFile = ezDeviceRecordFilAllBean
								.getEzCloudRecordFile();
						if (ezCloudRecordFile != null
								&& ezCloudRecordFile.getStartTime().get(
										Calendar.HOUR_OF_DAY) > -1
								&& ezCloudRecordFile.getStartTime().get(
										Calendar.HOUR_OF_DAY) < 24) {
							drawEZAlertHour(ezCloudRecordFile.getStartTime()
									.get(Calendar.HOUR_OF_DAY));
							ezBooleanMap.put(ezCloudRecordFile.getStartTime()
									.get(Calendar.HOUR_OF_DAY), true);
						}
					}

				}
				break;
			}
			case 3: {
				Toast.makeText(EZPlaybackActivity.this, "网络断开", Toast.LENGTH_LONG)
						.show();
				// Closes the screen right after showing the disconnect toast.
				finish();
				break;
			}
			// The reply is parsed into a "month" string, one character per day, and a "day"
			// string, one character per hour; each '0', '1' or '2' becomes the matching alert
			// type. If a string is not exactly 31 or 24 characters long, its loop breaks on the
			// first pass and nothing is drawn, but the characters are still cached for
			// DayClickListener.
			case 856: {

				// 解析返回的数据
				int msgLen = 0;

				String resp = "";

				Utils.log(1, TAG, "=========resp:" + resp);

				HashMap<String, String> out = Commond
						.GET_REC_HISTORY_CMD_RESULT(resp, msgLen);

				String month = out.get("month");

				// Without a month entry, the day entry is not read either, and the cached arrays
				// keep their earlier values.
				if (month != null) {
					Utils.log(1, TAG, "month:" + month);
					chsmonth = month.toCharArray();
					resultmonth = month;

					for (int i = 0; i < chsmonth.length; i++) {

						if (resultmonth.length() != 31) {
							break;
						}

						if ('1' == chsmonth[i]) {
							drawAlertDay(i, ALERT_TYPE_NORMAL);
						} else if ('2' == chsmonth[i]) {
							drawAlertDay(i, ALERT_TYPE_EVENT);
						} else if ('0' == chsmonth[i]) {
							drawAlertDay(i, ALERT_TYPE_NULL);
						}

					}

					String day = out.get("day");

					if (day != null) {
						Utils.log(1, TAG, "day:" + day);

						chsday = day.toCharArray();
						resultday = day;
						for (int i = 0; i < chsday.length; i++) {

							if (resultday.length() != 24) {
								break;
							}

							if ('1' == chsday[i]) {
								drawAlertHour(i, ALERT_TYPE_NORMAL);
							} else if ('2' == chsday[i]) {
								drawAlertHour(i, ALERT_TYPE_EVENT);
							} else if ('0' == chsday[i]) {
								drawAlertHour(i, ALERT_TYPE_NULL);
							}

						}
					}
				}

				break;
			}

			}
		} catch (Exception e) {
			// Any exception from a branch is logged at level 4 and printed, and the activity stays
			// open.
			Utils.log(4, TAG, " " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Searches the whole selected day, 00:00:00 to 23:59:59, on a worker thread. The list and map
	 * are cleared before the query. An empty result is posted too, so the hour strip is cleared.
	 */
	private void searchRecordFileFromDevice(String deviceSerial) {
		ThreadManager.execute(() -> {
			try {
				Calendar startTime = Calendar.getInstance();
				Calendar endTime = Calendar.getInstance();
				// Calendar months are zero-based, so month is passed as is. date is read when the
				// worker runs, not when the task is queued.
				startTime.set(year, month, (int) date, 0, 0, 0);
				endTime.set(year, month, (int) date, 23, 59, 59);
				ezDeviceRecordFilAllBeanList.clear();
				ezBooleanMap.clear();
				List<EZDeviceRecordFile> list = EZOpenSDK
						.getInstance()
						.searchRecordFileFromDevice(deviceSerial, 1, startTime,
								endTime);
				for (int i = 0; i < list.size(); i++) {
					EZDeviceRecordFilAllBean ezDeviceRecordFilAllBean = new EZDeviceRecordFilAllBean();
					ezDeviceRecordFilAllBean.setType(ALERT_TYPE_STORAGE);
					ezDeviceRecordFilAllBean.setEzDeviceRecordFile(list.get(i));
					ezDeviceRecordFilAllBeanList.add(ezDeviceRecordFilAllBean);
				}

				// State 1 tells haveEventBus to draw the beans tagged ALERT_TYPE_STORAGE.
				EventBus.getDefault().post(
						new EZPlaybackActivityEvent(1));
			} catch (BaseException e) {
				AppLog.e("EEEEE ");
				e.printStackTrace();
			}

		});

	}

	/**
	 * Mirrors searchRecordFileFromDevice for cloud storage: it covers the same whole-day window,
	 * clears the same list and map, tags each bean ALERT_TYPE_BACKUP and posts state 2, even when
	 * the result is empty.
	 */
	private void searchRecordFileFromCloud(String deviceSerial) {
		ThreadManager.execute(() -> {
			try {

				Calendar startTime = Calendar.getInstance();
				Calendar endTime = Calendar.getInstance();
				startTime.set(year, month, (int) date, 0, 0, 0);
				endTime.set(year, month, (int) date, 23, 59, 59);

				ezDeviceRecordFilAllBeanList.clear();
				ezBooleanMap.clear();

				List<EZCloudRecordFile> list = EZOpenSDK
						.getInstance()
						.searchRecordFileFromCloud(deviceSerial, 1, startTime,
								endTime);
				for (int i = 0; i < list.size(); i++) {
					EZDeviceRecordFilAllBean ezDeviceRecordFilAllBean = new EZDeviceRecordFilAllBean();
					ezDeviceRecordFilAllBean.setType(ALERT_TYPE_BACKUP);
					ezDeviceRecordFilAllBean.setEzCloudRecordFile(list.get(i));
					ezDeviceRecordFilAllBeanList.add(ezDeviceRecordFilAllBean);
				}
				EventBus.getDefault().post(
						new EZPlaybackActivityEvent(2));
			} catch (BaseException e) {
				AppLog.e("EEEEE ");
				e.printStackTrace();
			}

		});

	}

	/**
	 * dayAux is a zero-based day of the month, and its cell is week + dayAux. Example: week 3 and
	 * dayAux 4 (the 5th) gives cell 7. The check against 42 cells skips days past the grid. When
	 * dayAux equals date - 1, the cell gets the _select variant of the same type.
	 */
	private void drawAlertDay(int dayAux, int type) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);

		int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int day = dayAux;

		if ((day + week) < dayText.length) {
			if (type == ALERT_TYPE_NORMAL) {
				dayText[week + day].setBackgroundResource(R.drawable.alert_normal_day);
			} else if (type == ALERT_TYPE_EVENT) {
				dayText[week + day].setBackgroundResource(R.drawable.alert_event_day);

			} else if (type == ALERT_TYPE_NULL) {
				dayText[week + day].setBackgroundResource(R.drawable.alert_null_day);
			}

			if ((week + day) == (week + date - 1)) {
				if (type == ALERT_TYPE_NORMAL) {
					dayText[week + date - 1]
							.setBackgroundResource(R.drawable.alert_normal_day_select);
				} else if (type == ALERT_TYPE_EVENT) {

					dayText[week + date - 1]
							.setBackgroundResource(R.drawable.alert_event_day_select);
				} else if (type == ALERT_TYPE_NULL) {
					dayText[week + date - 1]
							.setBackgroundResource(R.drawable.alert_null_day_select);
				}
			}
		}
	}

	/**
	 * hourAux must be 0 to 23. An unknown type leaves the cell unchanged.
	 */
	private void drawAlertHour(int hourAux, int type) {
		if (type == ALERT_TYPE_NORMAL) {
			hourText[hourAux].setBackgroundResource(R.drawable.alert_normal_hour);
		} else if (type == ALERT_TYPE_EVENT) {
			hourText[hourAux].setBackgroundResource(R.drawable.alert_event_hour);
		} else if (type == ALERT_TYPE_NULL) {
			hourText[hourAux].setBackgroundResource(R.drawable.alert_null_hour);
		}
	}

	/**
	 * Marks an hour with a recording, always in the normal colour, whatever the source.
	 */
	private void drawEZAlertHour(int hourAux) {
		hourText[hourAux].setBackgroundResource(R.drawable.alert_normal_hour);

	}

	/**
	 * Paints all 24 hours empty before a fresh result is drawn.
	 */
	private void resetDrawEZAlertHour() {

		for (int i = 0; i < hourText.length; i++) {

			hourText[i].setBackgroundResource(R.drawable.alert_null_hour);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Highlights the current date's cell at index week + date - 1, using the same offset as
		// drawDayNumber.
		if (date > 0 && date < 42) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, 1);
			int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
			dayText[week + date - 1]
					.setBackgroundResource(R.drawable.alert_day_select);
		}
		// The branch below sets the toggle again to match isYsstorage, then reruns the query for
		// that source.
		select(false, true);
		if (isYsstorage) {
			select(true, false);
			searchRecordFileFromCloud(deviceSerial);
		} else {
			select(false, true);
			searchRecordFileFromDevice(deviceSerial);
		}
		// Starts the heartbeat thread in Utils each time the screen resumes.
		Utils.startHeartThread();
		Utils.log(1, TAG, "onResume()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from delivering further events to this destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
