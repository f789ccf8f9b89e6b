/*
 * Opens the camera settings screens directly with Robolectric, each given position 0 so it works
 * on the device at that index, and some given an "activity" extra naming the screen they came
 * from. The device server's per-camera settings map is used both ways: tests seed it before a
 * screen reads the camera, and read it after a confirm click to see what the screen wrote.
 * Sub-screens are followed by finding the Intent their parent started, and their result is handed
 * back with receiveResult, since Robolectric does not deliver it by itself. The notice-window
 * tests also check the backend's monitors table and the local DeviceDao row.
 */
package com.talrezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.talrezo.CameraTest;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.view.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The INEW camera's settings screens, each opened as the settings screen opens it (extra "position"). */
public class CameraSettingsTest extends CameraTest {

    /**
     * The "activity" extra is added only when given; the weekly grid is opened with
     * "DeviceDetectionActivity".
     */
    private <T extends Activity> T open(Class<T> screen, String activityExtra) {
        Intent intent = new Intent().putExtra("position", 0);
        if (activityExtra != null) {
            intent.putExtra("activity", activityExtra);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void motionDetectionReadsAndSavesTheCamerasSettings() throws Exception {
        Map<String, String> st = devices.camera(CAM).settings;
        devices.camera(CAM).swver = "2.1.3.10"; // sub-type 1: motion follow
        st.put("md", "1");
        // Scene 1 shows as seek progress 2, scene 0 as 3: the right-hand label moves the bar from
        // 2 to 3 and saves scene "0".
        st.put("md_scene", "1");
        DeviceInfo info = online(CAM);
        // The sub-type decides whether the motion-follow switch applies, so the screen is opened
        // only once it is known.
        await(() -> info.getType_Sub() == 1);

        DeviceDetectionActivity screen = open(DeviceDetectionActivity.class, null);
        SeekBar seek = screen.findViewById(R.id.motion_detection_seek);
        SwitchButton support = screen.findViewById(R.id.mSbSupport);
        await(() -> support.getState() && seek.getProgress() == 2);
        screen.findViewById(R.id.motion_detection_seek_right_text).performClick();
        // The motion-follow switch turned on is saved as "1".
        screen.findViewById(R.id.mSbmotionfollow).performClick();
        screen.findViewById(R.id.ensureBtn).performClick();
        await(screen::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", st.get("md_scene")); // most sensitive
        assertEquals("1", st.get("motionf"));

        // switched off: only that is sent, and the 580 reply closes the screen
        DeviceDetectionActivity again = open(DeviceDetectionActivity.class, null);
        SeekBar seek2 = again.findViewById(R.id.motion_detection_seek);
        // The scene saved above reads back as progress 3.
        await(() -> seek2.getProgress() == 3);
        again.findViewById(R.id.mSbSupport).performClick();
        again.findViewById(R.id.ensureBtn).performClick();
        await(again::isFinishing);
        assertEquals("0", st.get("md"));
        // Switching detection off writes md "0" and leaves the saved scene as it was.
        assertEquals("0", st.get("md_scene"));

        // cancel sends nothing
        int sent = devices.camera(CAM).received.size();
        org.robolectric.android.controller.ActivityController<DeviceDetectionActivity> third =
                Robolectric.buildActivity(DeviceDetectionActivity.class, new Intent().putExtra("position", 0)).setup();
        third.get().findViewById(R.id.cancelBtn).performClick();
        // The screen is taken through destroy; cancel leaves nothing to wait on, so a fixed pause
        // follows before checking that no 580 or 582 command went out.
        third.pause().stop().destroy();
        Thread.sleep(300);
        assertFalse(devices.camera(CAM).received.subList(sent, devices.camera(CAM).received.size())
                .stream().anyMatch(c -> c.startsWith("580") || c.startsWith("582")));
    }

    @Test
    public void detectionScheduleRangeAndWeekdays() throws Exception {
        devices.camera(CAM).hwver = "111111111"; // [8] '1': one range plus weekdays
        DeviceInfo info = online(CAM);
        // A nine-character capability string has a ninth entry, so the screen must wait for it
        // before the schedule screen is chosen.
        await(() -> info.getCapability_Hardware().length == 9);
        DeviceDetectionActivity detection = open(DeviceDetectionActivity.class, null);
        detection.findViewById(R.id.rl_device_detection_time).performClick();
        Intent toSchedule = AddDeviceTest.started(detection, RecordTimeSet3Activity.class);
        RecordTimeSet3Activity schedule = Robolectric.buildActivity(RecordTimeSet3Activity.class, toSchedule).setup().get();
        RadioGroup group = schedule.findViewById(R.id.radioGroup);
        // A camera with no schedule opens with "none" checked.
        await(() -> group.getCheckedRadioButtonId() == R.id.rb_none);

        group.check(R.id.rb_custom);
        schedule.findViewById(R.id.rl_starttime).performClick();
        Intent toRange = AddDeviceTest.started(schedule, RTimeSetActivity.class);
        RTimeSetActivity range = Robolectric.buildActivity(RTimeSetActivity.class, toRange).setup().get();
        range.findViewById(R.id.ll_time).performClick();
        pick(8, 30, 18, 0);
        range.findViewById(R.id.ll_cycle).performClick();
        android.app.AlertDialog weekdays = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = weekdays.getListView();
        for (int day = 1; day <= 5; day++) { // Mon..Fri
            // List items 1 to 5 are clicked through their views; item 0 stays unchecked.
            list.performItemClick(list.getAdapter().getView(day, null, list), day, day);
        }
        weekdays.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's button posted to the main looper before the range screen is
        // confirmed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        range.findViewById(R.id.btn_ensure).performClick();
        shadowOf(schedule).receiveResult(toRange, 1, shadowOf(range).getResultIntent());
        assertEquals("08:30-18:00", ((TextView) schedule.findViewById(R.id.tx_time)).getText().toString());

        schedule.findViewById(R.id.ensureBtn).performClick();
        await(schedule::isFinishing);
        Map<String, String> st = devices.camera(CAM).settings;
        // A custom range is saved as md_type "2", the start gets seconds appended, "08:30:00", and
        // md_cycle "31" has its five low bits set, one for each day chosen.
        assertEquals("2", st.get("md_type"));
        assertEquals("08:30:00", st.get("md_start"));
        assertEquals("31", st.get("md_cycle"));

        RecordTimeSet3Activity reopened = Robolectric.buildActivity(RecordTimeSet3Activity.class, toSchedule).setup().get();
        TextView days = reopened.findViewById(R.id.tx_day);
        await(() -> days.getText().length() > 0);
        assertEquals(R.id.rb_custom, ((RadioGroup) reopened.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals("08:30-18:00", ((TextView) reopened.findViewById(R.id.tx_time)).getText().toString());
        // Each day name is read back with a leading space.
        assertEquals(" 周一 周二 周三 周四 周五", days.getText().toString());

        // an end before the start is refused
        reopened.hour2 = "07";
        reopened.findViewById(R.id.ensureBtn).performClick();
        assertEquals("开始时间须早于结束时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weeklySlotSchedule() throws Exception {
        // A four-character string has no ninth entry, so the weekly slot grid is used instead.
        devices.camera(CAM).hwver = "1111"; // no [8]: the weekly slot grid
        online(CAM);
        RecordTimeSetActivity grid = open(RecordTimeSetActivity.class, "DeviceDetectionActivity");
        RadioGroup group = grid.findViewById(R.id.radioGroup);
        await(() -> group.getCheckedRadioButtonId() == R.id.rb_allday);
        group.check(R.id.rb_custom);
        // Only day 1 is edited; day 0 keeps the all-day plan the screen opened with.
        grid.weekAdapter.getWeekday().get(1).setPeriod1(8, 0, 12, 0);
        grid.weekAdapter.getWeekday().get(1).setPeriod2(14, 0, 18, 0);
        grid.weekAdapter.getWeekday().get(1).setChecked(true);
        grid.findViewById(R.id.ensureBtn).performClick();
        await(grid::isFinishing);
        Map<String, String> st = devices.camera(CAM).settings;
        assertEquals("0", st.get("alert_etm"));
        // The values are quarter-hour slot ranges: 08:00 is slot 32 (8×4) and 12:00 ends after
        // slot 47, 14:00–18:00 gives 56~71, and all day is 0~95, the 96 quarters of a day.
        assertEquals("32~47,56~71", st.get("alert_week1"));
        assertEquals("0~95", st.get("alert_week0")); // as the all-day plan showed it

        RecordTimeSetActivity reopened = open(RecordTimeSetActivity.class, "DeviceDetectionActivity");
        await(() -> reopened.weekAdapter.getWeekday().get(1).isChecked());
        // The saved slots are read back into the same periods.
        assertEquals("[08:00-12:00, 14:00-18:00]", reopened.weekAdapter.getWeekday().get(1).getPeriods().toString());
        assertEquals("[00:00-24:00]", reopened.weekAdapter.getWeekday().get(0).getPeriods().toString());
    }

    @Test
    public void alarmNoticeWindowCustomTimes() throws Exception {
        online(CAM);
        // A local row and an owned binding on the backend are both set up, so the server accepts
        // the window and the local row can store the mode.
        Device row = new Device();
        row.setUserId(USER_ID);
        row.setDeviceSerial(CAM);
        row.setDeviceId(CAM);
        DeviceDao.getInstance().createDevice(row);
        backend.table("monitors").add(com.alibaba.fastjson.JSON.parseObject(
                "{\"userId\":\"" + USER_ID + "\",\"deviceSerial\":\"" + CAM + "\",\"owner\":true}"));

        NoticeTimeSetActivity notice = open(NoticeTimeSetActivity.class, null);
        ((RadioGroup) notice.findViewById(R.id.radioGroup)).check(R.id.rb_custom);
        notice.findViewById(R.id.rl_time).performClick();
        Intent toSub = AddDeviceTest.started(notice, NoticeTimeSetSubActivity.class);
        NoticeTimeSetSubActivity sub = Robolectric.buildActivity(NoticeTimeSetSubActivity.class, toSub).setup().get();
        sub.findViewById(R.id.ll_time).performClick();
        pick(20, 0, 23, 30);
        sub.findViewById(R.id.btn_ensure).performClick();
        assertTrue(sub.isFinishing());
        // The sub-screen's result is passed back by hand; the window shows and is sent to the
        // backend's binding row.
        shadowOf(notice).receiveResult(toSub, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        assertEquals("20:00-23:30", ((TextView) notice.findViewById(R.id.tx_time)).getText().toString());
        await(() -> "20:00-23:30".equals(backend.table("monitors").getJSONObject(2).getString("warningRange")));
        notice.findViewById(R.id.ensureBtn).performClick();
        assertTrue(notice.isFinishing());
        // Confirming stores mode 2 in the local row.
        await(() -> DeviceDao.getInstance().getDevicesByDeviceSerial(USER_ID, CAM).get(0).getNoticeTimeMode() == 2);

        // all day: saved at once
        NoticeTimeSetActivity again = open(NoticeTimeSetActivity.class, null);
        // The stored mode makes the screen reopen with "custom" checked.
        assertEquals(R.id.rb_custom, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        ((RadioGroup) again.findViewById(R.id.radioGroup)).check(R.id.rb_allday);
        // Choosing all day saves and closes at once, sending "00:00-23:59".
        assertTrue(again.isFinishing());
        await(() -> "00:00-23:59".equals(backend.table("monitors").getJSONObject(2).getString("warningRange")));
    }

    @Test
    public void aNoticeWindowTheServerRefusesIsNotStored() throws Exception {
        online(CAM);
        Device row = new Device();
        row.setUserId(USER_ID);
        row.setDeviceSerial(CAM);
        row.setDeviceId(CAM);
        DeviceDao.getInstance().createDevice(row); // known here, but not bound on the server

        NoticeTimeSetActivity notice = open(NoticeTimeSetActivity.class, null);
        ((RadioGroup) notice.findViewById(R.id.radioGroup)).check(R.id.rb_custom);
        notice.findViewById(R.id.rl_time).performClick();
        Intent toSub = AddDeviceTest.started(notice, NoticeTimeSetSubActivity.class);
        NoticeTimeSetSubActivity sub = Robolectric.buildActivity(NoticeTimeSetSubActivity.class, toSub).setup().get();
        sub.findViewById(R.id.ll_time).performClick();
        pick(20, 0, 23, 30);
        sub.findViewById(R.id.btn_ensure).performClick();
        // Without a binding on the backend, the window is refused with the device-not-bound toast
        // and the local mode stays 0.
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("设备未绑定", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DeviceDao.getInstance().getDevicesByDeviceSerial(USER_ID, CAM).get(0).getNoticeTimeMode());

        shadowOf(notice).receiveResult(toSub, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        notice.findViewById(R.id.ensureBtn).performClick();
        // Confirming also gives one more toast and stores nothing.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, DeviceDao.getInstance().getDevicesByDeviceSerial(USER_ID, CAM).get(0).getNoticeTimeMode());
    }

    @Test
    public void sdCardStatusFormatAndFirmwareUpgrade() throws Exception {
        Map<String, String> st = devices.camera(CAM).settings;
        // Sizes are in bytes: 32212254720 is 30×1024³ and 1073741824 is 1024³, shown as "30.00GB"
        // and "1.00GB".
        st.put("sd_total", "32212254720");
        st.put("sd_free", "1073741824");
        online(CAM);
        StorageSetActivity storage = open(StorageSetActivity.class, null);
        TextView status = storage.findViewById(R.id.sdcard_status_text);
        await(() -> "存储卡正常".equals(status.getText().toString()));
        assertEquals("30.00GB", ((TextView) storage.findViewById(R.id.storage_capacity_text)).getText().toString());
        assertEquals("1.00GB", ((TextView) storage.findViewById(R.id.storage_rest_capacity_text)).getText().toString());
        storage.findViewById(R.id.format_sdcart_btn).performClick();
        // The confirm dialog's yes button starts the format.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        await(storage::isFinishing);
        assertEquals("格式化成功", ShadowToast.getTextOfLatestToast());
        // After the format the free space equals the total.
        assertEquals(st.get("sd_total"), st.get("sd_free"));

        // An unmounted card shows the no-card text, which ends with a space.
        st.put("sd_status", "umount");
        StorageSetActivity none = open(StorageSetActivity.class, null);
        TextView status2 = none.findViewById(R.id.sdcard_status_text);
        await(() -> "无存储卡 ".equals(status2.getText().toString()));

        DeviceVersionUpgradeActivity upgrade = open(DeviceVersionUpgradeActivity.class, null);
        upgrade.findViewById(R.id.format_version_btn).performClick();
        // The upgrade button makes the camera store the upgrade file location in its url setting.
        await(() -> "ftp://files.vendor.example/upgradefile.tar".equals(st.get("url")));
    }

    /** Sets the open period picker to start h1:m1, end h2:m2 and confirms it. */
    private static void pick(int h1, int m1, int h2, int m2) {
        // The period picker is the latest dialog shown; its four number pickers are set and the OK
        // button confirms.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_hour1)).setValue(h1);
        ((NumberPicker) dialog.findViewById(R.id.np_minute1)).setValue(m1);
        ((NumberPicker) dialog.findViewById(R.id.np_hour2)).setValue(h2);
        ((NumberPicker) dialog.findViewById(R.id.np_minute2)).setValue(m2);
        ((Button) dialog.findViewById(R.id.btn_period_ok)).performClick();
    }
}
