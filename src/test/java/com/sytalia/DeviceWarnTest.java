/*
 * Tests the alarm list screen and the alarm clip preview. The data comes from three places: the
 * backend's deviceWarns table, the local DeviceWarn database, and clip files in Manager.Path_push
 * named by the formatted alarm time. Setup binds the camera to the user through MainActivity's
 * list and map and the backend's monitors table. onServer seeds server alarms and stored seeds
 * local ones; the list merges both newest first and saves the fetched ones. Tests that fetch clips
 * first bring the camera online with connect and give the device server a clip under the alarm's
 * formatted time.
 */
package com.sytalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.DeviceWarn;
import com.briretia.weichat.db.dao.DeviceWarnDao;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.util.DateFormatUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrezo.CameraTest;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Manager;
import com.briretia.weichat.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fm.jiecao.jcvideoplayer_lib.JCVideoViewbyXuan;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The alarm list (me tab's alarm row): merge with the stored alarms, age rule, delete one, clear all. */
public class DeviceWarnTest extends CameraTest {
    /**
     * Milliseconds in an hour and in a day; every alarm time is given as an offset from now.
     */
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    /**
     * Drops the milliseconds, so every time built from now is a whole second.
     */
    final long now = System.currentTimeMillis() / 1000 * 1000;

    @Before
    public void bindCamera() throws Exception {
        DeviceInfo info = new DeviceInfo(CAM, "admin", CAM + ".jpg", "门口", -1, null);
        MainActivity.deviceList.add(info);
        MainActivity.deviceMap.put(CAM, info);
        JSONObject monitor = new JSONObject();
        monitor.put("userId", USER_ID);
        monitor.put("deviceSerial", CAM);
        backend.table("monitors").add(monitor);
    }

    void onServer(long time, int type) {
        JSONObject warn = new JSONObject();
        // Server alarms carry the camera id as id; type 2 is shown as an SD card alarm, as the
        // first test checks.
        warn.put("id", CAM);
        warn.put("time", time);
        warn.put("type", type);
        backend.table("deviceWarns").add(warn);
    }

    static DeviceWarn stored(long time) {
        DeviceWarn warn = new DeviceWarn();
        warn.setUserId(USER_ID);
        warn.setId(CAM);
        warn.setTime(time);
        warn.setType(1);
        // Saved for USER_ID before the screen opens, so the list finds it locally.
        DeviceWarnDao.getInstance().createDeviceWarn02(warn);
        return warn;
    }

    static List<DeviceWarn> inDb() {
        // All stored alarms of the user; the tests rely on the newest coming first.
        return DeviceWarnDao.getInstance().getAllDeviceWarns(USER_ID);
    }

    static DeviceWarnctivity open() {
        return Robolectric.buildActivity(DeviceWarnctivity.class).setup().get();
    }

    static ListAdapter adapter(DeviceWarnctivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView().getAdapter();
    }

    static long time(ListAdapter adapter, int row) {
        return ((DeviceWarn) adapter.getItem(row)).getTime();
    }

    static File clip(long time) throws Exception {
        // The file is named by the alarm time as DateFormatUtil formats it, so deleting or
        // fetching that alarm's clip works on this file.
        File file = new File(Manager.Path_push, DateFormatUtil.getFormatDate(time) + ".mp4");
        // One byte is enough, since these tests only check whether the file exists.
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The camera of the list connected, as the device list connects it. */
    DeviceInfo connect() {
        // Registers the camera on the device server, then resends the connect command every 50
        // polls until the camera reports status 3.
        devices.camera(CAM);
        DeviceInfo info = MainActivity.deviceMap.get(CAM);
        info.setHandlerActivity(main.statushandler);
        int[] polls = {0};
        await(() -> {
            if (polls[0]++ % 50 == 0 && info.getStatus() != 3) {
                info.setCmd(1);
            }
            return info.getStatus() == 3;
        });
        return info;
    }

    /** An mp4 of this many seconds (its movie header), 64 KB long. */
    static byte[] mp4(int seconds) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(64 * 1024);
        // A moov box holding an mvhd box: zero version and flags, zero creation and modification
        // times, then timescale 1000 and duration seconds × 1000. The length is duration over
        // timescale, so mp4(3) is 3000 / 1000 = 3 s and shows as 00:03; the rest of the 64 KB
        // buffer stays zero.
        b.putInt(32).put("moov".getBytes()).putInt(24).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0);
        b.putInt(1000).putInt(seconds * 1000);
        return b.array();
    }

    @Test
    public void listsTheServersNewAlarmsAboveTheStoredOnesAndKeepsThem() {
        // One alarm stored two hours ago and two newer ones on the server: the list must hold
        // three, newest first, and the two fetched ones must be saved.
        stored(now - 2 * HOUR);
        onServer(now - HOUR, 2);
        onServer(now - 30 * 60_000, 1);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        await(() -> adapter.getCount() == 3);
        assertEquals(now - 30 * 60_000, time(adapter, 0));
        assertEquals(now - HOUR, time(adapter, 1));
        assertEquals(now - 2 * HOUR, time(adapter, 2));
        // Row 1 is the type 2 alarm: its title adds the SD card note to the camera name, and its
        // text names the SD card fault.
        View row = adapter.getView(1, null, null);
        assertEquals("门口（SD卡异常信息）", ((TextView) row.findViewById(R.id.iv_device_name)).getText().toString());
        assertEquals("SD卡丢失或不可用", ((TextView) row.findViewById(R.id.tv_device_type)).getText().toString());
        assertEquals(3, inDb().size());
    }

    @Test
    public void asksOnlyForAlarmsAfterTheNewestStoredOneAndAPullAddsNoneTwice() {
        // The server also has the alarm already stored three hours ago. The list shows 2, not 3,
        // because the query asks only for times after the newest stored one.
        stored(now - 3 * HOUR);
        onServer(now - 3 * HOUR, 1);
        onServer(now - HOUR, 1);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        await(() -> adapter.getCount() == 2);
        PullToRefreshListView list = screen.findViewById(R.id.list);
        // setRefreshing starts a pull. It asks again from the newest time, now one hour ago, so it
        // adds nothing.
        list.setRefreshing();
        await(() -> !list.isRefreshing());
        assertEquals(2, adapter.getCount());
        assertEquals(now - HOUR, time(adapter, 0));
        assertEquals(2, inDb().size());
    }

    @Test
    public void showsTwoWeeksOfAlarmsAndDropsOlderStoredOnes() {
        // The 15-day alarm is past the two-week limit and the 13-day one inside it. The list shows
        // the new alarm and the 13-day one, and the older row leaves the database, so 2 remain.
        stored(now - 15 * DAY);
        stored(now - 13 * DAY);
        onServer(now - HOUR, 1);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        await(() -> adapter.getCount() == 2 && inDb().size() == 2);
        assertEquals(now - 13 * DAY, time(adapter, 1));
        assertEquals(now - 13 * DAY, inDb().get(1).getTime());
    }

    @Test
    public void showsNoDataWhenEveryAlarmIsOlderThanTwoWeeks() {
        onServer(now - 20 * DAY, 1);
        DeviceWarnctivity screen = open();
        // The only alarm is 20 days old, so there is nothing to show: the no-data text replaces
        // the list and the clear-all button is hidden.
        await(() -> screen.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_title_right).getVisibility());
    }

    @Test
    public void aPullAfterNoDataShowsTheNewAlarm() {
        onServer(now - 20 * DAY, 1);
        DeviceWarnctivity screen = open();
        await(() -> screen.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        // A newer alarm arrives after the empty load; a pull must bring the list back and hide the
        // no-data text.
        onServer(now - HOUR, 1);
        PullToRefreshListView list = screen.findViewById(R.id.list);
        list.setRefreshing();
        await(() -> adapter(screen).getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void deletesOneAlarmWithItsClip() throws Exception {
        stored(now - 2 * HOUR);
        // Only the newer alarm has a clip file, so deleting row 0 must also remove that file.
        stored(now - HOUR);
        File file = clip(now - HOUR);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        // Also waits for the refresh to end, so no load is still running when the delete is
        // checked.
        await(() -> adapter.getCount() == 2 && !((PullToRefreshListView) screen.findViewById(R.id.list)).isRefreshing());
        adapter.getView(0, null, null).findViewById(R.id.iv_warn_delete).performClick();
        confirm();
        assertEquals(1, adapter.getCount());
        assertEquals(now - 2 * HOUR, time(adapter, 0));
        assertEquals(1, inDb().size());
        assertEquals(now - 2 * HOUR, inDb().get(0).getTime());
        assertFalse(file.exists());
    }

    @Test
    public void clearsAllAndLaterAsksOnlyForNewerAlarms() throws Exception {
        stored(now - 2 * HOUR);
        onServer(now - HOUR, 1);
        File file = clip(now - 2 * HOUR);
        // Both the stored and the fetched alarm get clip files, and clear all must remove both.
        File fetched = clip(now - HOUR);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        await(() -> adapter.getCount() == 2);
        screen.findViewById(R.id.tv_title_right).performClick();
        confirm();
        assertEquals(0, adapter.getCount());
        assertEquals(0, inDb().size());
        // The file removal is awaited instead of checked at once.
        await(() -> !file.exists() && !fetched.exists());
        // Clear all records its time, in milliseconds, in the deleteWarnTime preferences under key
        // time, and that time is not before now.
        long cleared = Long.parseLong(new CommonSp(screen, "deleteWarnTime").getValue("time", "0"));
        assertTrue(cleared >= now);
        // the alarms before the clear are not fetched again; a newer one is
        onServer(cleared + 1000, 1);
        // A fresh screen gets only the alarm one second after the clear, while the two cleared
        // ones on the server stay out.
        ListAdapter again = adapter(open());
        await(() -> again.getCount() == 1);
        assertEquals(cleared + 1000, time(again, 0));
    }

    @Test
    public void fetchesAnAlarmsClipFromTheCameraAndOpensIt() throws Exception {
        connect();
        // The alarm is only stored locally, and its clip exists only on the camera, keyed by the
        // formatted alarm time.
        long t = now - HOUR;
        stored(t);
        byte[] clip = mp4(3);
        devices.camera(CAM).clips.put(DateFormatUtil.getFormatDate(t), clip);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        await(() -> adapter.getCount() == 1);
        File file = new File(Manager.Path_push, DateFormatUtil.getFormatDate(t) + ".mp4");
        adapter.getView(0, null, null).findViewById(R.id.iv_device).performClick();
        // Robolectric's SystemClock.sleep does not wait, so the screen's 5 s look for the file ends
        // before the clip lands; once it has, a tap opens it
        await(() -> file.length() == clip.length);
        // The second tap finds the file and opens the preview with the alarm as its extra.
        adapter.getView(0, null, null).findViewById(R.id.iv_device).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceWarnPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(t, ((DeviceWarn) preview.getSerializableExtra("extra")).getTime());
        assertArrayEquals(clip, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void toastsWhenTheCameraHasNoClipOrIsNotInTheList() throws Exception {
        connect();
        stored(now - HOUR);
        // The older alarm is moved to a camera id that MainActivity's map does not hold, by
        // updating its stored row.
        DeviceWarn other = stored(now - 2 * HOUR);
        other.setId("INEW-999999-NONEE");
        DeviceWarnDao.getInstance().deviceWarnDao.update(other);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        await(() -> adapter.getCount() == 2);
        // Row 1 is that older alarm: its camera is unknown, so the toast comes at once.
        adapter.getView(1, null, null).findViewById(R.id.iv_device).performClick();
        assertEquals("设备连接异常", ShadowToast.getTextOfLatestToast());
        // Row 0's camera is connected but holds no clip for that time, so the fetch fails and no
        // screen starts.
        adapter.getView(0, null, null).findViewById(R.id.iv_device).performClick();
        await(() -> "获取视频失败,请稍后重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    static Intent previewOf(long t) {
        DeviceWarn warn = new DeviceWarn();
        warn.setId(CAM);
        warn.setTime(t);
        return new Intent(MyApplication.getContext(), DeviceWarnPreviewActivity.class).putExtra("extra", warn);
    }

    static int icon(DeviceWarnPreviewActivity screen) {
        // Reads which drawable resource the start button was given, to tell the pause icon from
        // the play icon.
        return shadowOf(((ImageView) screen.findViewById(R.id.iv_start)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsAStoredClipWithItsTimeAndPauses() throws Exception {
        long t = now - HOUR;
        // The clip is already on disk, so the preview plays without a camera connection.
        Files.write(new File(Manager.Path_push, DateFormatUtil.getFormatDate(t) + ".mp4").toPath(), mp4(3));
        ActivityController<DeviceWarnPreviewActivity> controller =
                Robolectric.buildActivity(DeviceWarnPreviewActivity.class, previewOf(t)).setup();
        DeviceWarnPreviewActivity screen = controller.get();
        JCVideoViewbyXuan video = screen.findViewById(R.id.x_video);
        assertTrue(video.isPlaying());
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.total)).getText().toString());
        assertEquals(R.drawable.jc_click_pause_selector, icon(screen));
        TextView current = screen.findViewById(R.id.current);
        // Waiting for 00:01 shows the position counter moving while the clip plays.
        await(() -> current.getText().toString().equals("00:01"));
        // Tapping start while playing pauses, swaps to the play icon and shows the controls; a
        // second tap plays again.
        screen.findViewById(R.id.iv_start).performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.jc_click_play_selector, icon(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_control).getVisibility());
        screen.findViewById(R.id.iv_start).performClick();
        assertTrue(video.isPlaying());
        // Destroying the activity must stop playback.
        controller.destroy();
        assertFalse(video.isPlaying());
    }

    @Test
    public void previewFetchesAMissingClipFromTheCameraThenPlays() {
        connect();
        long t = now - HOUR;
        // The clip exists only on the camera and is 5 s long: the preview fetches it, then plays
        // with the loading view hidden and a total of 00:05.
        devices.camera(CAM).clips.put(DateFormatUtil.getFormatDate(t), mp4(5));
        ActivityController<DeviceWarnPreviewActivity> controller =
                Robolectric.buildActivity(DeviceWarnPreviewActivity.class, previewOf(t)).setup();
        DeviceWarnPreviewActivity screen = controller.get();
        JCVideoViewbyXuan video = screen.findViewById(R.id.x_video);
        await(video::isPlaying);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.loading).getVisibility());
        assertEquals("00:05", ((TextView) screen.findViewById(R.id.total)).getText().toString());
        controller.destroy();
    }
}
