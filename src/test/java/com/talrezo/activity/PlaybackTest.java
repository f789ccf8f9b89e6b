/*
 * Tests CAM's recording calendar and the playback of one hour. The device set records hour 10 of
 * today. The calendar marks that hour with the normal-hour drawable and hour 9 with the empty one,
 * and only hour 10 starts PlayRecordingActivity, with "hour" and "day" as string extras. On Wi-Fi
 * the player lists and plays the hour from minute 0 and decodes frames. It takes a screenshot and
 * a clip. It seeks to 30:00 by pausing and replaying, and goes on after the device server
 * restarts. Its button pauses the replay, and destroying the screen stops it.
 */
package com.talrezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.talrezo.camera.utils.Manager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.briretia.weichat.util.PreferenceUtils;
import com.ndk.api.NetCore;

import device.DeviceServer;

import java.io.File;
import java.util.Calendar;

/** The recording calendar of an INEW camera and the playback of one recorded hour. */
public class PlaybackTest extends PlayerTest {
    @Test
    public void calendarShowsTheRecordedHourWhichPlaysSeeksAndPauses() throws Exception {
        Calendar now = Calendar.getInstance();
        // Calendar months count from zero, so one is added: March gives m = 3 for the command text
        // below.
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DATE);
        devices.camera(CAM).record(y, m, d, 10, '1');
        online(CAM);
        PlaybackActivity calendar = Robolectric.buildActivity(PlaybackActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        LinearLayout hours = calendar.findViewById(R.id.hour_layout);
        // The calendar fills in from the camera's answer asynchronously, hence the wait.
        await(() -> shadowOf(hours.getChildAt(10).getBackground()).getCreatedFromResId() == R.drawable.alert_normal_hour);
        assertEquals(R.drawable.alert_null_hour, shadowOf(hours.getChildAt(9).getBackground()).getCreatedFromResId());

        // an hour without recordings opens nothing; the recorded one opens its playback
        hours.getChildAt(9).performClick();
        hours.getChildAt(10).performClick();
        Intent hour = shadowOf(calendar).getNextStartedActivity();
        assertEquals(PlayRecordingActivity.class.getName(), hour.getComponent().getClassName());
        assertEquals("10", hour.getStringExtra("hour"));
        assertEquals(String.valueOf(d), hour.getStringExtra("day"));

        // on Wi-Fi the hour is asked for at once
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before the player is built so that it asks for the hour
        // at once.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<PlayRecordingActivity> controller = Robolectric.buildActivity(PlayRecordingActivity.class, hour).setup();
        PlayRecordingActivity play = controller.get();
        // the network state, as the system hands it to the screen's receiver after it registers
        MyApplication.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The expected commands repeat this date text; the play command has two spaces before it.
        String day = "-year " + y + " -month " + m + " -day " + d + " -hour 10";
        await(() -> received("856 replay -act list " + day) && received("842 replay -act play  " + day + " -min 0 -sec 0"));
        surfaceReady(play.findViewById(R.id.surfaceView1));
        TextView position = play.findViewById(R.id.tv_nowtime);
        // The position text starting with "00:1" and frame 10 being decoded show that playback is
        // running.
        await(() -> position.getText().toString().startsWith("00:1") && decoded.contains(10));
        // a screenshot and a local recording of the playback go into "my files"
        int shots = new File(Manager.Path_ScreenShotpic).list().length;
        play.findViewById(R.id.play_record_shotBtn).performClick();
        await(() -> new File(Manager.Path_ScreenShotpic).list().length == shots + 1);
        // a 3 s clip (the button takes no second click sooner) holds the sound's 320-byte pieces
        assertTrue(clip(play.findViewById(R.id.play_cameraBtn), 3100) >= 320);

        // seeking to 30:00 asks for the hour from there
        SeekBar seek = play.findViewById(R.id.play_record_seek);
        touch(seek, MotionEvent.ACTION_DOWN, 1, 1);
        // Progress 1800 is 30 min 0 s, matching the "-min 30 -sec 0" awaited below; the touches
        // around it mark the start and end of the drag.
        seek.setProgress(1800);
        touch(seek, MotionEvent.ACTION_UP, 1, 1);
        // The seek must pause before it replays from the new position.
        await(() -> received("848 replay -act pause") && received("842 replay -act play  " + day + " -min 30 -sec 0"));
        await(() -> position.getText().toString().startsWith("30:"));

        // the camera drops off and comes back: the hour goes on from where it was
        devices.stop();
        await(() -> "网络不稳定!".equals(ShadowToast.getTextOfLatestToast()));
        // The restarted server has no recordings and may listen on a new port, so the hour is
        // recorded again and the port is stored under NetCore.KEY_PORT for the app's reconnect.
        devices = DeviceServer.start();
        devices.camera(CAM).record(y, m, d, 10, '1');
        PreferenceUtils.putString(MyApplication.getContext(), NetCore.KEY_PORT, String.valueOf(devices.port()));
        // The prefix "-min 3" matches minutes 30 to 39, so the replay must go on near the seek
        // point, not from the start.
        await(() -> received("842 replay -act play  " + day + " -min 3"));

        play.findViewById(R.id.play_record_playBtn).performClick();
        await(() -> devices.camera(CAM).replayPaused);
        // Destroying the screen must send the replay stop command.
        controller.pause().stop().destroy();
        await(() -> received("846 replay -act stop"));
    }
}
