/*
 * Drives the EZ playback screens under Robolectric against the backend's EZ records. The day
 * calendar marks the hours that have recordings for the chosen source and opens a device or cloud
 * hour screen on a marked one; the hour screens then play and list their files. Calendar tests
 * build their screen through calendar(), which keeps the controller in a field so closeCalendar
 * tears it down after each test. The hour-screen tests build their own controllers from hourIntent
 * and report the fake surface as created with surfaceUp. Hours are read off the children of
 * hour_layout by index, and an hour counts as marked by the drawable its background was made from.
 */
package com.ys7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The playback calendar of an EZ camera and the hour it opens, from the device or the cloud. */
public class EzPlaybackTest extends EzTest {
    /**
     * Read once when the class loads, and every expected year, month and day extra comes from it.
     * Calendar.MONTH counts from 0, hence the + 1 wherever a month is compared, so March is
     * expected as "3".
     */
    private static final Calendar TODAY = Calendar.getInstance();

    /**
     * Set only by calendar(); the hour-screen tests keep their own local controllers, which this
     * field never closes.
     */
    private ActivityController<EZPlaybackActivity> controller;

    private EZPlaybackActivity calendar() {
        // setup() takes the screen through create, start, resume and visible before it is
        // returned; CAM is one of the serials EzTest puts in the device list.
        controller = Robolectric.buildActivity(EZPlaybackActivity.class,
                new Intent().putExtra("deviceSerial", CAM).putExtra("verifyCode", "ABCDEF")).setup();
        return controller.get();
    }

    @After
    public void closeCalendar() {
        // JUnit makes a fresh instance for each test, so this is null unless the running test
        // called calendar().
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static View hour(EZPlaybackActivity screen, int hour) {
        // The child index stands for the hour, so getChildAt(9) is the 9 o'clock cell; the
        // layout's children must stay in hour order from 0.
        return ((ViewGroup) screen.findViewById(R.id.hour_layout)).getChildAt(hour);
    }

    private static boolean marked(EZPlaybackActivity screen, int hour) {
        // Marked means the background was inflated from alert_normal_hour; any other background
        // reads as unmarked.
        return shadowOf(hour(screen, hour).getBackground()).getCreatedFromResId() == R.drawable.alert_normal_hour;
    }

    @Test
    public void theCalendarMarksRecordedHoursAndOpensThem() {
        EZPlaybackActivity screen = calendar();
        // The records come from the backend after setup returns, so this waits for both marks;
        // hour 10 is checked only afterwards, so a calendar that is still empty can't pass as
        // unmarked.
        await(() -> marked(screen, 9) && marked(screen, 14));
        assertFalse(marked(screen, 10));

        // An unmarked hour only shows the no-video toast and starts nothing; the marked hour 9
        // then opens the device hour screen with hour, month and day as strings.
        hour(screen, 10).performClick();
        assertEquals("此时段没有视频！", ShadowToast.getTextOfLatestToast());
        hour(screen, 9).performClick();
        Intent device = shadowOf(screen).getNextStartedActivity();
        assertEquals(EZPlayRecordingActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("9", device.getStringExtra("hour"));
        assertEquals(String.valueOf(TODAY.get(Calendar.MONTH) + 1), device.getStringExtra("month"));
        assertEquals(String.valueOf(TODAY.get(Calendar.DATE)), device.getStringExtra("day"));

        // select01_ll switches the calendar to the cloud records: hour 18 must become marked and
        // hour 9's device mark must go, and a marked hour now opens the cloud hour screen instead.
        screen.findViewById(R.id.select01_ll).performClick();
        await(() -> marked(screen, 18) && !marked(screen, 9));
        hour(screen, 18).performClick();
        assertEquals(EZPlayCloudRecordingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSourceWithoutRecordsClearsTheHours() {
        EZPlaybackActivity screen = calendar();
        await(() -> marked(screen, 9));
        // Deleting every cloud row before the switch leaves the backend nothing of that recType to
        // return, so the switch must clear the marks the device source left rather than keep them.
        backend.table("ezRecords").removeIf(r -> "cloud".equals(((JSONObject) r).getString("recType")));
        screen.findViewById(R.id.select01_ll).performClick();
        await(() -> !marked(screen, 9));
        hour(screen, 9).performClick();
        assertEquals("此时段没有视频！", ShadowToast.getTextOfLatestToast());
    }

    private Intent hourIntent(int hour) {
        // All values go as strings, the same shape as the calendar's intent (hour "9" in the first
        // test); the serial and verify code match calendar()'s.
        return new Intent().putExtra("hour", String.valueOf(hour)).putExtra("year", String.valueOf(TODAY.get(Calendar.YEAR)))
                .putExtra("month", String.valueOf(TODAY.get(Calendar.MONTH) + 1)).putExtra("day", String.valueOf(TODAY.get(Calendar.DATE)))
                .putExtra("deviceSerial", CAM).putExtra("verifyCode", "ABCDEF");
    }

    private static void surfaceUp(android.app.Activity screen) {
        SurfaceView surface = screen.findViewById(R.id.surfaceView1);
        // Robolectric's SurfaceView never creates a surface itself, so each callback registered on
        // its fake holder is told surfaceCreated by hand; callbacks added after this call are not
        // reached.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    @Test
    public void anHourOfDeviceRecordingsPlaysFromItsFirstFile() {
        // The hour's idle thread reports to the home screen each second; with none open it stops.
        // (Under the test clock its sleeps do not wait, so with one open it would spin.)
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Only create() runs here, so the surface is reported as created after create but before
        // start and resume.
        ActivityController<EZPlayRecordingActivity> controller = Robolectric.buildActivity(EZPlayRecordingActivity.class, hourIntent(9)).create();
        EZPlayRecordingActivity screen = controller.get();
        surfaceUp(screen);
        controller.start().resume().visible();
        SeekBar seek = screen.findViewById(R.id.play_record_seek);
        // from its first file, 09:10:00 (the test clock may jump some seconds: the screen's idle thread sleeps)
        await(() -> seek.getProgress() >= 9 * 60 + 30);
        assertTrue(seek.getProgress() < 40 * 60);
        TextView now = screen.findViewById(R.id.tv_nowtime);
        await(() -> now.getText().toString().matches("[1-3]\\d:\\d\\d/59:59"));

        // Counting before the click makes the check hold whatever earlier runs left in the folder.
        int shots = count(com.talrezo.camera.utils.Manager.Path_ScreenShotpic);
        screen.findViewById(R.id.play_record_shotBtn).performClick();
        assertEquals("截图成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(shots + 1, count(com.talrezo.camera.utils.Manager.Path_ScreenShotpic));
        controller.pause().stop().destroy();
    }

    @Test
    public void anHourOfCloudRecordingsListsAndPlaysThem() {
        // Here setup() runs the whole start-up before surfaceUp, unlike the device test, which
        // reports the surface between create and start.
        ActivityController<EZPlayCloudRecordingActivity> controller = Robolectric.buildActivity(EZPlayCloudRecordingActivity.class, hourIntent(18)).setup();
        EZPlayCloudRecordingActivity screen = controller.get();
        surfaceUp(screen);
        TextView files = screen.findViewById(R.id.tv_cloud_files);
        await(() -> files.getText().length() > 0);
        assertEquals("18:00:00 - 18:20:00", files.getText().toString());
        // The progress bar going GONE is taken as playback having begun; the clock must then be
        // within its first ten seconds, 00:00 to 00:09.
        await(() -> screen.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertTrue(((TextView) screen.findViewById(R.id.tv_nowtime)).getText().toString().startsWith("00:0"));
        controller.pause().stop().destroy();

        // Hour 9 has no cloud records, so this screen must show that toast and hide its progress
        // bar.
        EZPlayCloudRecordingActivity empty = Robolectric.buildActivity(EZPlayCloudRecordingActivity.class, hourIntent(9)).setup().get();
        await(() -> "此时段没有云存储录像".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, empty.findViewById(R.id.progressBar1).getVisibility());
    }

    private static int count(String dir) {
        // File.list gives null when the path is not a readable folder, and that is counted as 0,
        // so the first screenshot into a new folder still makes the count 1.
        String[] names = new java.io.File(dir).list();
        return names == null ? 0 : names.length;
    }
}
