/*
 * Builds the plain-text command lines a device accepts, in the form "name -act verb -flag value",
 * and pulls the quoted fields out of its text replies. Body methods fill fixed templates with
 * their arguments, some of them first mapping small codes to words or clamping numbers. Result
 * methods run one of the regex parsers over a reply, check that the expected number of fields came
 * back, and return them as a map or a list. The only shared state is the constants, so the methods
 * can be called in any order. Callers must pass the field count that matches the reply they are
 * parsing.
 */
package com.utils;

import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandBody {

	/**
	 * Frame-size codes read by GET_PIC_RECT; any other code gives an empty Rect.
	 */
	public static final int VIDEO_HD = 1;
	public static final int VIDEO_ND = 0x2;
	public static final int VIDEO_GD = 3;

	public static final int HD_WIDTH = 1280;
	public static final int HD_HEIGHT = 720;
	/**
	 * ND is exactly twice GD in each dimension, giving 640x360.
	 */
	public static final int ND_WIDTH = 320 * 2;
	public static final int ND_HEIGHT = 180 * 2;
	public static final int GD_WIDTH = 320;
	public static final int GD_HEIGHT = 180;

	/**
	 * Turns a direction code and a step size into a ptzctrl move. Codes 2, 4 and 6 give down, left
	 * and right; every other code, including 8, gives up. movestep is unboxed for each comparison,
	 * so a null argument throws NullPointerException. For example, a movestep of 750 falls in the
	 * band up to 1000, so timeUnit is 30: a left move sends 30 and an up move sends 15.
	 */
	public static String SET_MOTION_CMD_BODY(int orientation, Float movestep) {

		int timeUnit = 10;
		String strOrientation = "up";
		Boolean isSpecialOrientation = false;

		switch (orientation) {
		case 2:
			strOrientation = "down";
			break;
		case 4:
			strOrientation = "left";
			isSpecialOrientation = true;
			break;
		case 6:
			strOrientation = "right";
			isSpecialOrientation = true;
			break;
		default:
			break;
		}

		// Each band's bound is inclusive: 100 gives 10 and 100.5 gives 20. Anything above 10000
		// gives 800.
		if (movestep <= 100) {
			timeUnit = 10;
		} else if (movestep <= 500) {
			timeUnit = 20;
		} else if (movestep <= 1000) {
			timeUnit = 30;
		} else if (movestep <= 2000) {
			timeUnit = 50;
		} else if (movestep <= 3000) {
			timeUnit = 60;
		} else if (movestep <= 4000) {
			timeUnit = 100;
		} else if (movestep <= 5000) {
			timeUnit = 200;
		} else if (movestep <= 6000) {
			timeUnit = 300;
		} else if (movestep <= 7000) {
			timeUnit = 400;
		} else if (movestep <= 8000) {
			timeUnit = 500;
		} else if (movestep <= 9000) {
			timeUnit = 600;
		} else if (movestep <= 10000) {
			timeUnit = 700;
		} else {
			timeUnit = 800;
		}

		// up/down moves use half the step of left/right
		timeUnit = isSpecialOrientation ? timeUnit : (timeUnit / 2);

		return "ptzctrl -act " + strOrientation + " -step " + timeUnit;

	}

	/**
	 * Values are assigned by position: the first quoted value in the reply becomes "check" and the
	 * second becomes "level", so size must be at least 2.
	 */
	public static HashMap<String, String> LOGIN_CMD_RESULT(String bob, int size)
			throws IllegalArgumentException {
		String[] list = parse(bob, size);
		HashMap<String, String> arr = new HashMap<String, String>();

		if (list == null || list.length != size)
			throw new IllegalArgumentException();

		arr.put("check", list[0]);
		arr.put("level", list[1]);
		return arr;
	}

	/**
	 * The one-argument overload leaves out -name entirely rather than sending an empty name.
	 */
	public static String LOGIN_CMD_BODY(String password) {
		return "authcfg -act checkuser -passwd " + password;
	}

	public static String LOGIN_CMD_BODY(String username, String password) {
		return "authcfg -act checkuser -name " + username + " -passwd "
				+ password;
	}

	/**
	 * The two fixed snapshot variants differ only in -qval (10 and 50). GET_CURRENTPIC3_CMD_BODY
	 * lets the caller choose the value.
	 */
	public static String GET_CURRENTPIC_CMD_BODY() {
		return "snapcfg -act snap -qval 10";
	}

	public static String GET_CURRENTPIC2_CMD_BODY() {
		return "snapcfg -act snap -qval 50";
	}

	public static String GET_CURRENTPIC3_CMD_BODY(int qval) {
		return "snapcfg -act snap -qval " + qval;
	}

	public static byte[] GET_CURRENTPIC_CMD_RESULT(byte[] bob) {

		// strip the 24-byte header in front of the picture data
		byte[] byt = null;
		// A null input returns null. An input shorter than 24 bytes makes the new array size
		// negative, which throws NegativeArraySizeException.
		if (bob != null) {
			byt = new byte[bob.length - 24];
			for (int i = 24, e = 0; i < bob.length; i++, e++)
				byt[e] = bob[i];
		}

		return byt;
	}

	public static String VIDEO_REQ_CMD_BODY(int speed, int audio) {
		return "vlive -act set -speed " + speed + " -audio " + audio;
	}

	public static String TALK_REQ_CMD_BODY(int speed, int speech) {
		return "talkcfg -act set -speed " + speed + " -speech " + speech;
	}

	/**
	 * Produces the same text as VIDEO_REQ_CMD_BODY(0, 0).
	 */
	public static String VIDEO_STOP() {
		return "vlive -act set -speed 0 -audio 0";
	}

	public static HashMap<String, String> VIDEO_REQ_CMD_RESULT(String bob,
			int size) throws IllegalArgumentException {
		String[] list = parse(bob, size);
		HashMap<String, String> arr = new HashMap<>();

		if (list == null || list.length != size)
			throw new IllegalArgumentException();
		arr.put("speed", list[0]);
		arr.put("audio", list[1]);
		return arr;
	}

	/**
	 * Nulls choose how fine the listing is. No day and no hour lists the month, and no hour lists
	 * the day. When an hour is given, day is not checked and a null day is printed as "null".
	 */
	public static String GET_REC_HISTORY_CMD_BODY(String year, String month,
			String day, String hour) {
		if (hour == null && day == null)
			return "replay -act list -year " + year + " -month " + month;
		if (hour == null)
			return "replay -act list -year " + year + " -month " + month
					+ " -day " + day;
		return "replay -act list -year " + year + " -month " + month + " -day "
				+ day + " -hour " + hour;
	}

	public static HashMap<String, String> GET_REC_HISTORY_CMD_RESULT(
			String bob, int size) throws IllegalArgumentException {
		String[] list = parse(bob, size);
		HashMap<String, String> arr = new HashMap<>();

		if (list == null || list.length != size)
			throw new IllegalArgumentException();
		arr.put("month", list[0]);
		arr.put("day", list[1]);
		return arr;
	}

	/**
	 * The reply's first three quoted values are read as hour, minute and second, in that order.
	 */
	public static HashMap<String, String> GET_REC_FTS(String bob, int size)
			throws IllegalArgumentException {
		String[] list = parse(bob, size);
		HashMap<String, String> arr = new HashMap<>();
		if (list == null || list.length != size)
			throw new IllegalArgumentException();
		arr.put("hour", list[0]);
		arr.put("min", list[1]);
		arr.put("sec", list[2]);
		return arr;
	}

	public static String REC_REQ_CMD_BODY(String year, String month, String day,
			String hour, String min, String sec) {
		return "replay -act play  -year " + year + " -month " + month
				+ " -day " + day + " -hour " + hour + " -min " + min + " -sec "
				+ sec + " -buffmode 0 -duration 0";
	}

	public static String REC_PAUSE() {
		return "replay -act pause";
	}

	public static String REC_CONTINUE() {
		return "replay -act cont";
	}

	public static String REC_STOP() {
		return "replay -act stop";
	}

	public static String GET_VIDEOINFO_CMD_BODY() {
		return "vlive -act list -para 0";
	}

	public static String SET_VIDEOMODE_CMD_BODY(int videomode) {
		return "ispcfg -act set -videomode " + videomode;
	}

	/**
	 * Modes 0, 1 and 2 send fixed hue, brightness, saturation and contrast presets on channel 0.
	 * Every other mode falls back to the same command that SET_VIDEOMODE_CMD_BODY builds.
	 */
	public static String SET_VIDEOMODE_CMD_BODY2(int videomode) {
		switch (videomode) {
		case 0:
			return "ispcfg -chn 0 -act set  -hue 40 -brightness 40 -saturation 40 -contrast 45";
		case 1:
			return "ispcfg -chn 0 -act set  -hue 50 -brightness 50 -saturation 50 -contrast 50";
		case 2:
			return "ispcfg -chn 0 -act set  -hue 70 -brightness 70 -saturation 65 -contrast 60";
		}

		return "ispcfg -act set -videomode " + videomode;
	}

	public static HashMap<String, String> GET_VIDEOMODE_CMD_RESULT(String bob,
			int size) throws IllegalArgumentException {
		String[] list = parse(bob, size);
		HashMap<String, String> arr = new HashMap<>();
		if (list == null || list.length != size)
			throw new IllegalArgumentException();
		arr.put("videomode", list[0]);
		return arr;
	}

	public static String GET_VIDEOMODE_CMD_BODY() {
		return "ispcfg -act list -videomode";
	}

	public static String GET_VIDEOFLIP_CMD_BODY() {
		return "vicfg -act list -flip";
	}

	/**
	 * One flag drives both -flip and -mirror, so they always go out with the same value. A null
	 * Boolean throws when unboxed.
	 */
	public static String SET_VIDEOFLIP_CMD_BODY(Boolean isOn) {
		String str = isOn ? "on" : "off";
		return "vicfg -act set -flip " + str + " -mirror " + str;
	}

	/**
	 * Type 0 changes the admin password and sends the old one. Type 1 sets the guest password
	 * without an old one. Any other type returns an empty string instead of a command.
	 */
	public static String SET_USRINFO_CMD_BODY(int type, String opwd, String pwd) {
		String hehe = "";
		switch (type) {
		case 0:
			hehe = "authcfg -act modify -name admin -passwd " + opwd
					+ " -newpwd " + pwd;
			break;
		case 1:
			hehe = "authcfg -act modify -name guest -newpwd " + pwd;
			break;
		default:
			break;
		}
		return hehe;
	}

	public static String REBOOT_CMD_BODY() {
		return "reboot";
	}

	public static String GET_SYSINFO_CMD_BODY() {
		return "sysinfo -act list";
	}

	/**
	 * Generic result reader: copies every parsed value into the list, keeping the order they
	 * appear in the reply.
	 */
	public static ArrayList<String> GET_CMD_RESULT(String bob, int size)
			throws IllegalArgumentException {
		String[] list = parse(bob, size);
		if (list == null || list.length != size)
			throw new IllegalArgumentException();
		ArrayList<String> ret = new ArrayList<>();
		for (int i = 0; i < list.length; i++)
			ret.add(list[i]);
		return ret;
	}

	public static String GET_TIME_CMD_BODY() {
		return "date -act list";
	}

	public static String SET_MD_CMD_BODY(boolean isEnable) {
		String hehe = isEnable ? "enable" : "disable";
		return "vdacfg -act " + hehe + " -type md -name 1";
	}

	public static String SET_MD_SCENE_CMD_BODY(int sennceMode) {
		return "vdacfg -act set -type md -name 1 -s " + sennceMode;
	}

	public static String GET_MD_CMD_BODY() {
		return "vda -act list -type md -name 1";
	}

	public static String GET_MF_CMD_BODY() {
		return "vda -act motionf -type md -name 1";
	}

	/**
	 * An unknown type leaves -aname with nothing after it.
	 */
	public static String GET_REC_MDREC_CMD_BODY(int type) {
		// type ( 1=email, 2=snap, 3=record, 4=playaudio, 5=emailsnap)
		String hehe = "";
		switch (type) {
		case 1:
			hehe = "email";
			break;
		case 2:
			hehe = "snap";
			break;
		case 3:
			hehe = "record";
			break;
		case 4:
			hehe = "playaudio";
			break;
		case 5:
			hehe = "emailsnap";
			break;
		default:
			break;
		}
		return "emngcfg -act list -type relation -ename md -aname " + hehe;
	}

	/**
	 * Uses the same type-to-name mapping as GET_REC_MDREC_CMD_BODY. value is unboxed, so null
	 * throws NullPointerException.
	 */
	public static String SET_REC_MDREC_CMD_BODY(int type, Boolean value) {
		String hehe = "";
		switch (type) {
		case 1:
			hehe = "email";
			break;
		case 2:
			hehe = "snap";
			break;
		case 3:
			hehe = "record";
			break;
		case 4:
			hehe = "playaudio";
			break;
		case 5:
			hehe = "emailsnap";
			break;
		default:
			break;
		}
		return "emngcfg -act set -type relation -ename md -aname " + hehe
				+ " -switch " + (value ? "on" : "off");
	}

	/**
	 * Reads exactly the first 30 entries, and entry i becomes -region{i}. A shorter array throws
	 * ArrayIndexOutOfBoundsException, and extra entries are ignored.
	 */
	public static String SET_AREA_MDREC_CMD_BODY(int[] value) {
		String out = "vdacfg -act set -type md -chn 1 -enable 1 -s 1 -name 1 ";

		for (int i = 0; i < 30; i++) {
			out += "-region" + i + " " + value[i] + " ";
		}
		// the last two regions are always sent as 0
		out += "-region30 0 -region31 0";

		return out;
	}

	public static String GET_AREA_MDREC_CMD_BODY() {

		return "vda -type md -act list -chn 1 -name 1";
	}

	public static String SET_MF_CMD_BODY(boolean value) {

		return "vdacfg -act set -type md -name 1 -motionf " + (value ? "1" : "0");
	}

	public static String SET_WIFI_CMD_BODY(int chn, String ssid, String pwd,
			int deviceType) {
		// device types above 1 expect a percent-encoded ssid and key
		if (deviceType > 1) {
			// Uri.encode leaves '-' and the apostrophe unencoded, so the replace calls escape them
			// afterwards. For example, "my-net" becomes "my%2Dnet" and "a b" becomes "a%20b".
			ssid = Uri.encode(ssid).replace("+", "%20").replace("-", "%2D")
					.replace("'", "%27");
			pwd = Uri.encode(pwd).replace("+", "%20").replace("-", "%2D")
					.replace("'", "%27");
		}

		Log.i("==>", "=============ssid=" + ssid);

		return "wificfg -act set -wktype " + chn + "  -enable 1" + " -ssid "
				+ ssid + " -key " + pwd + " -wepid 0";
	}

	public static String GET_WIFI_CMD_BODY() {
		return "wificfg -act list";
	}

	public static String GET_WIFILIST_CMD_BODY() {
		return "wificfg -act scan";
	}

	/**
	 * Uses the greedy parser, so each line's value runs from its first quote to its last quote.
	 */
	public static ArrayList<String> GET_WIFI_CMD_RESULT(String bob, int size)
			throws IllegalArgumentException {
		String[] list = parse4(bob, size);
		if (list == null || list.length != size)
			throw new IllegalArgumentException();
		ArrayList<String> ret = new ArrayList<>();
		for (int i = 0; i < list.length; i++)
			ret.add(list[i]);
		return ret;
	}

	/**
	 * The seven arguments are joined with single spaces after "-etm 0". Each argument must already
	 * carry its own flag and value.
	 */
	public static String SET_REC_PLAN_CMD_BODY(String t0d, String t0s,
			String t0e, String t1d, String t1s, String t1e, String t1tp) {

		return "schedule -act set -timesheetname timesheet1 -etm 0 " + t0d
				+ " " + t0s + " " + t0e + " " + t1d + " " + t1s + " " + t1e
				+ " " + t1tp;
	}

	public static String GET_REC_PLAN_CMD_BODY() {

		return "schedule -act list -timesheetname timesheet1";
	}

	public static ArrayList<String> GET_REC_PLAN_CMD_RESULT(String bob, int size)
			throws IllegalArgumentException {
		String[] list = parse2(bob, size);
		if (list == null || list.length != size)
			throw new IllegalArgumentException();
		ArrayList<String> ret = new ArrayList<>();
		for (int i = 0; i < list.length; i++)
			ret.add(list[i]);
		return ret;
	}

	/**
	 * Keeps the surrounding quotes but removes every '=' and ';' inside them. For example, a reply
	 * holding "1=2;" gives the element "12" with its quotes still on. More matches than size throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String[] parse2(String android, int size) {
		String[] temp = new String[size];
		Pattern p = Pattern.compile("\"(.*?)\"");
		Matcher m = p.matcher(android);
		int i = 0;
		while (m.find()) {
			temp[i] = m.group().replaceAll("=", "");
			temp[i] = temp[i].replaceAll(";", "");
			i++;
		}
		return temp;
	}

	public static ArrayList<String> GET_REC_MDREC_CMD_RESULT(String bob, int size)
			throws IllegalArgumentException {
		String[] list = parse3(bob, size);
		if (list == null || list.length != size)
			throw new IllegalArgumentException();
		ArrayList<String> ret = new ArrayList<>();
		for (int i = 0; i < list.length; i++)
			ret.add(list[i]);
		return ret;
	}

	/**
	 * Fills one array in two passes: first every _name_ token with its underscores removed, then
	 * every quoted value with its quotes removed. For example, _a_ "1" _b_ "2" gives [a, b, 1, 2],
	 * so size must cover both counts together.
	 */
	private static String[] parse3(String android, int size) {
		String[] temp = new String[size];
		Pattern p;
		p = Pattern.compile("_(.*?)_");
		Matcher m = p.matcher(android);
		p = Pattern.compile("\"(.*?)\"");
		Matcher m2 = p.matcher(android);
		int i = 0;
		while (m.find()) {
			temp[i] = m.group().replaceAll("_", "");
			i++;
		}
		while (m2.find()) {
			temp[i] = m2.group().replaceAll("\"", "");
			i++;
		}
		return temp;
	}

	/**
	 * The greedy pattern spans from the first quote to the last quote on a line, because '.' does
	 * not cross a newline. For example, a="x" b="y" on one line yields the single value x" b="y.
	 * The substring call then strips only the outer quotes.
	 */
	private static String[] parse4(String android, int size) {
		String[] temp = new String[size];
		Pattern p;
		p = Pattern.compile("\"(.*)\"");
		Matcher m = p.matcher(android);
		int i = 0;
		while (m.find()) {
			temp[i] = m.group().substring(1, m.group().length() - 1);
			i++;
		}
		return temp;
	}

	/**
	 * Returns an array of exactly size slots, holding each lazily matched quoted value with its
	 * quotes removed. If the reply has fewer values, the remaining slots stay null and the length
	 * check in callers still passes. More values than size throw ArrayIndexOutOfBoundsException.
	 */
	private static String[] parse(String android, int size) {
		String[] temp = new String[size];
		Pattern p = Pattern.compile("\"(.*?)\"");
		Matcher m = p.matcher(android);
		int i = 0;
		while (m.find()) {
			temp[i] = m.group().replaceAll("\"", "");
			i++;
		}
		return temp;
	}

	/**
	 * Only -alldayenable depends on the argument; every other flag is sent with a fixed value.
	 */
	public static String SET_REC_PARA_CMD_BODY2(boolean isFullDay) {
		int isAllDay = isFullDay ? 1 : 0;
		return "recplan -act set -clarity 0 -alldayenable " + isAllDay
				+ " -defenabled 0 -starttime 201901290101 -endtime 201901020302 -preenable 0 -presec 0";
	}

	public static String GET_REC_PLAN_CMD_BODY2() {
		return "recplan -act list";
	}

	/**
	 * Unknown codes leave the Rect at 0,0,0,0.
	 */
	public static Rect GET_PIC_RECT(int videoType) {
		Rect rect = new Rect();
		switch (videoType) {
		case VIDEO_HD:
			rect.set(0, 0, HD_WIDTH, HD_HEIGHT);
			break;
		case VIDEO_ND:
			rect.set(0, 0, ND_WIDTH, ND_HEIGHT);
			break;
		case VIDEO_GD:
			rect.set(0, 0, GD_WIDTH, GD_HEIGHT);
			break;
		}
		return rect;
	}

	public static String SET_REC_PARA_CMD_BODY() {
		return "recpara rec -act start -chn 11 -triger 1";
	}

	public static String GET_SD_INFO_CMD_BODY() {
		return "sdcfg -act list";
	}

	public static String SET_SD_FORMAT_CMD_BODY() {
		return "sdcfg -act setformat ";
	}

	public static String GET_EMAIL_CMD_BODY() {
		return "email -act list";
	}

	/**
	 * securityType is sent as -logintype, and the boolean is sent as -ssl 1 or 0.
	 */
	public static String SET_EMAIL_CMD_BODY(String smtp, String send,
			String user, String password, String target, int securityType,
			String port, boolean isTLSOrSSL) {
		return "email -act set -emailserver " + smtp + " -from " + send + " -to "
				+ target
				+ " -subject ipc_email_test -text alarm_email_function -logintype "
				+ securityType + " -emailusername " + user + " -emailpassword "
				+ password + " -emailport " + port + " -ssl "
				+ (isTLSOrSSL ? 1 : 0);
	}

	/**
	 * The three recipients are joined with ';' into a single -to value. The sender address doubles
	 * as the login name, -logintype is fixed at 1, and the ssl value is passed through as text.
	 */
	public static String SET_EMAIL_TEST_CMD_BODY(String smtp, String send,
			String password, String targetOne, String targetTwo,
			String targetThree, String port, String isTLSOrSSL) {
		return "email -act test  -emailserver " + smtp + " -from " + send
				+ " -to " + targetOne + ";" + targetTwo + ";" + targetThree
				+ " -subject ipc_email_test -text test_email_function "
				+ "-emailusername " + send + " -emailpassword " + password
				+ " -logintype 1 -ssl " + isTLSOrSSL + " -emailport " + port;
	}

	public static String GET_ALERT_TIME_CMD_BODY() {
		return "emngcfg -act list -type event -ename md";
	}

	public static String SET_ALERT_TIME_CMD_BODY(String one, String two,
			String thr, String four, String fi, String six, String sev) {

		return "emngcfg -act set -type event -ename md -etm 0 " + one + " "
				+ two + " " + thr + " " + four + " " + fi + " " + six + " "
				+ sev;
	}

	public static String SET_DEV_TIME_CMD_BODY(String time, String timezone) {
		return "date -act set -time " + time + "  -timezone " + timezone;
	}

	public static String GET_DEV_TIME_CMD_BODY() {
		return "date -act list";
	}

	/**
	 * Timing 0 sends -reset 0. Timings 1 to 4 send -reset 1, each with its own -interval. Any
	 * other timing falls back to the same command as timing 0.
	 */
	public static String SETPARA_PTZ_CMD_BODY(int timing, Boolean isReset) {
		int enable = isReset ? 1 : 0;
		switch (timing) {
		case 0:
			return "ptzctrl -act set -reset 0 -interval 3600 -md_enable "
					+ enable;
		case 1:
			return "ptzctrl -act set -reset 1 -interval 3600 -md_enable "
					+ enable;
		case 2:
			return "ptzctrl -act set -reset 1 -interval 21600 -md_enable "
					+ enable;
		case 3:
			return "ptzctrl -act set -reset 1 -interval 86400 -md_enable "
					+ enable;
		case 4:
			return "ptzctrl -act set -reset 1 -interval 604800 -md_enable "
					+ enable;

		}
		return "ptzctrl -act set -reset 0 -interval 3600 -md_enable " + enable;
	}

	/**
	 * A negative timing forces reset off and the interval to 0. For example, (true, -1, true,
	 * false) sends "-reset 0 -interval 0 -md_enable 1 -preset 0".
	 */
	public static String SET_PTZ_CMD_BODY(boolean reset, int timing,
			boolean md_enable, boolean autoReturn) {
		if (timing < 0) {
			reset = false;
			timing = 0;
		}
		return "ptzctrl -act set -reset " + (reset ? 1 : 0) + " -interval "
				+ timing + " -md_enable " + (md_enable ? 1 : 0)
				+ " -preset " + (autoReturn ? 1 : 0);
	}

	public static String SET_PTZ_POINT_CMD_BODY() {

		return "ptzctrl -act set -preset 1";
	}

	public static String GET_PTZ_CMD_BODY() {

		return "ptzctrl -act get -reset -md_enable";
	}

	/**
	 * Clamps the volume to the range 1..31. For example, 40 sends 31, 0 sends 1, and 17 is sent
	 * unchanged.
	 */
	public static String SET_VOLUME_CMD_BODY(int volume) {
		int temp;
		if (volume > 31) {
			temp = 31;
		} else if (volume < 1) {
			temp = 1;
		} else {
			temp = volume;
		}
		return "audiocfg -act set -outputvol " + temp;
	}

	public static String GET_VOLUME_CMD_BODY() {
		return "audiocfg -act get";
	}

	/**
	 * Maps 0, 1 and 2 to 11, 12 and 13; any other value sends 12.
	 */
	public static String SET_REC_QUALITY_CMD_BODY(int value) {
		int temp = 12;
		switch (value) {
		case 0:
			temp = 11;
			break;
		case 1:
			temp = 12;
			break;
		case 2:
			temp = 13;
			break;
		}

		return "rec_quality -act set -quality " + temp;
	}

	public static String GET_REC_QUALITY_CMD_BODY() {

		return "rec_quality -act get";
	}

	public static String GET_RECORDPLAN_CMD_BODY() {
		return "recplan -act list";
	}

	public static String SET_RECORDPLAN_CMD_BODY(int type, String st, String ed,
			int event) {

		return "recplan -act set -type " + type + " -starttime " + st
				+ " -endtime " + ed + " -cycle " + event;
	}

	/**
	 * Formats epoch milliseconds with the default time zone as yyyyMMddHHmmss. If formatting
	 * throws, the method returns an empty string instead of a command.
	 */
	public static String GET_MD_VIDEO_CMD_BODY(long time) {

		String video_time = "";

		try {
			Date date = new Date(time);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			video_time = simpleDateFormat.format(date);
			return "pushvideo -time " + video_time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return video_time;
	}

	/**
	 * String.format writes a null argument as the text "null".
	 */
	public static String FTP_UPDATE(String FTPaddress, String user,
			String password) {

		return String
				.format("ftpcmd -act set -url %s -username %s -password %s",
						FTPaddress, user, password);

	}

	public static String SET_CMD_EV_ADDADDRESS_BODY(String address) {

		return "evctrl -act set " + " -address " + address;
	}

	public static String SET_CMD_EV_DELADDRESS_BODY(String address) {
		return "evctrl -act del " + " -address " + address;
	}

	public static String SET_CMD_EV_CLEARADDRESS_BODY() {
		return "evctrl -act clear";
	}

	/**
	 * enable is passed through as text, so the caller supplies its exact form.
	 */
	public static String SET_CMD_EV_SETEVENABLE_BODY(String enable,
			String address) {
		return "evctrl -act set " + "-enable " + enable + " -address "
				+ address;
	}

	public static String GET_CMD_EV_GETADDRESS_BODY() {
		return "evctrl -act list";
	}

	public static String GET_ALERTTIME_CMD_BODY() {
		return "mdtime -act list";
	}

	public static String SET_ALERTTIME_CMD_BODY(boolean isEnable,
			String starttime, String endtime) {

		return "mdtime -enabled " + (isEnable ? 1 : 0) + " -starttime "
				+ starttime + " -endtime " + endtime;
	}

	public static String GET_MD_AREA_INFO() {
		return "vdacfg -act get";
	}

	/**
	 * The boolean is sent as 1 or 0 after -enabled.
	 */
	public static String SET_MD_AREA_INFO(int startpointx, int startpointy,
			int hight, int width, boolean eneble) {
		return "vdacfg -act set -startpointx " + startpointx + " -startpointy "
				+ startpointy + " -hight " + hight + " -width " + width
				+ " -enabled  " + (eneble == true ? 1 : 0);

	}

}
