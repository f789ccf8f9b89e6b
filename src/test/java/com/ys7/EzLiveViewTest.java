/*
 * Runs the EZ live-view screen against the test backend, for a camera and for one channel of an
 * NVR. play builds the screen and then fires the player surface's creation callbacks; the hidden
 * progress bar is taken as the sign that playback has started. From there the tests use pan-tilt,
 * screenshot, mirror, definition, local recording and the preset button, and read each result back
 * from the camera's record, a toast or the files under the Manager paths. The fixed screen
 * qualifiers give the views a real size to aim touches at.
 */
package com.ys7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.talrezo.camera.utils.Manager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Live view of an EZ camera, started as the device list and the NVR channel list start it. */
@Config(qualifiers = "w411dp-h891dp")
public class EzLiveViewTest extends EzTest {
    /**
     * Robolectric's fake holder creates no surface by itself, so each callback registered on it is
     * told surfaceCreated here, as the platform would when a real surface appears.
     */
    private EZPlayerActivity play(String serial, String verifyCode) {
        Intent intent = new Intent().putExtra("deviceSerial", serial).putExtra("verifyCode", verifyCode);
        EZPlayerActivity screen = Robolectric.buildActivity(EZPlayerActivity.class, intent).setup().get();
        SurfaceView surface = screen.findViewById(R.id.playerView);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return screen;
    }

    /**
     * The progress bar is hidden once video arrives, so it is visible for as long as playback has
     * not started.
     */
    private static boolean playing(EZPlayerActivity screen) {
        return screen.findViewById(R.id.progressBar1).getVisibility() == View.GONE;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time 0 and meta state 0: one event with no modifier keys, at the given point in the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void liveViewPlaysWithItsControls() {
        EZPlayerActivity screen = play(CAM, "ABCDEF");
        await(() -> playing(screen));

        View pad = screen.findViewById(R.id.direction);
        // Pressing at the middle of the pad's top edge is read as direction 0, and the camera
        // starts moving.
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, 2);
        await(() -> ezDevice(CAM).getJSONObject("ptz") != null && ezDevice(CAM).getJSONObject("ptz").getBooleanValue("moving"));
        assertEquals(0, ezDevice(CAM).getJSONObject("ptz").getIntValue("direction"));
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() / 2f, 2);
        await(() -> !ezDevice(CAM).getJSONObject("ptz").getBooleanValue("moving"));

        // Counted before the click, since earlier tests may already have left files in the folder.
        int shots = count(Manager.Path_ScreenShotpic);
        screen.findViewById(R.id.screenshot).performClick();
        assertEquals(shots + 1, count(Manager.Path_ScreenShotpic));

        ((CheckBox) screen.findViewById(R.id.playback)).setChecked(true);
        await(() -> ezDevice(CAM).getIntValue("mirror") == 1);
        await(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.definition).performClick();
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_definition_super).performClick();
        // The super option sends video level 2, sets the label and closes the popup.
        await(() -> ezDevice(CAM).getIntValue("videoLevel") == 2);
        assertEquals("超清", ((TextView) screen.findViewById(R.id.definition)).getText().toString());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void anEncryptedCameraPlaysOnlyWithItsVerifyCode() {
        EZPlayerActivity wrong = play(CAM, "XXXXXX");
        // With the wrong code the camera cannot be decoded; after all pending work runs the
        // progress bar is still visible.
        settle();
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.progressBar1).getVisibility());

        EZPlayerActivity right = play(CAM, "ABCDEF");
        await(() -> playing(right));
    }

    @Test
    public void localRecordingWritesAFileAndCountsHoursMinutesAndSeconds() {
        EZPlayerActivity screen = play(CAM, "ABCDEF");
        await(() -> playing(screen));
        int videos = count(Manager.Path_record_video);
        CheckBox record = screen.findViewById(R.id.picture_recording);
        TextView time = screen.findViewById(R.id.tv_record_time);
        record.setChecked(true);
        // The video file is created when recording starts, not when it stops.
        assertEquals(videos + 1, count(Manager.Path_record_video));
        assertEquals(View.VISIBLE, time.getVisibility());
        // 01:02:05 is 3725 s, or 7450 steps of 500 ms; the cap of 10000 steps ends the loop if the
        // timer never reaches it.
        for (int i = 0; i < 10000 && !"01:02:05".equals(time.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("01:02:05", time.getText().toString());
        record.setChecked(false);
        assertEquals(View.GONE, time.getVisibility());
    }

    @Test
    public void thePresetButtonKeepsOnePresetOnTheCamera() {
        Device device = new Device();
        device.setUserId(USER_ID);
        device.setDeviceId(CAM);
        device.setDeviceSerial(CAM);
        // The preset press stores its focus point in this user's device row, so the row must exist
        // first.
        DeviceDao.getInstance().createDevice(device);
        EZPlayerActivity screen = play(CAM, "ABCDEF");
        screen.findViewById(R.id.btn_focus).performClick();
        await(() -> ezDevice(CAM).getIntValue("position") == 1);
        // Moving the camera away and pressing again must go back to the same preset: presets stays
        // exactly [1], with no second preset added.
        ezDevice(CAM).put("position", 0);
        screen.findViewById(R.id.btn_focus).performClick();
        await(() -> ezDevice(CAM).getIntValue("position") == 1);
        assertEquals("[1]", ezDevice(CAM).getJSONArray("presets").toJSONString());

        ezDevice(CAM).put("supportPtz", false);
        // Also clears the stored focus point; the press then ends with the not-supported toast
        // from a camera that no longer supports pan-tilt.
        DeviceDao.getInstance().updateDeviceFocusPoint(USER_ID, CAM, "");
        screen.findViewById(R.id.btn_focus).performClick();
        await(() -> "不支持该命令！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theRecorderListsItsChannelsAndPlaysTheOneTapped() {
        EZNVRInfoListActivity screen = Robolectric.buildActivity(EZNVRInfoListActivity.class,
                new Intent().putExtra("deviceSerial", NVR).putExtra("verifyCode", "")).setup().get();
        ListView list = screen.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 4);
        View third = list.getAdapter().getView(2, null, list);
        // The adapter position is zero-based and the channel name one-based, so position 2 is
        // channel 3.
        assertEquals("通道 3", ((TextView) third.findViewById(R.id.tv_channel_name)).getText().toString());
        assertEquals("离线", ((TextView) third.findViewById(R.id.tv_channel_status)).getText().toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(EZPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NVR, started.getStringExtra("deviceSerial"));
        // Tapping position 1 starts channel 2; the default of 1 would hide a missing extra.
        assertEquals(2, started.getIntExtra("cameraNo", 1));
        EZPlayerActivity channel = Robolectric.buildActivity(EZPlayerActivity.class, started).setup().get();
        // The channel screen needs the same surface callbacks as play before it can show video.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) channel.findViewById(R.id.playerView)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(((SurfaceView) channel.findViewById(R.id.playerView)).getHolder());
        }
        await(() -> playing(channel));
    }

    private static int count(String dir) {
        String[] names = new File(dir).list();
        // File.list returns null when the folder does not exist yet, and that is counted as 0.
        return names == null ? 0 : names.length;
    }
}
