/*
 * Plays the INEW camera CAM live and checks, through the command prefixes the camera receives,
 * each step of the screen. Opening lists settings, and a ready surface starts the live stream. The
 * direction pad moves the camera, and the quality popup changes the stream. The playback button
 * flips the picture. Screenshots and clips land in Manager's folders. Push-to-talk switches the
 * camera's speech on and off and delivers sound. Pausing and stopping the screen must stop the
 * stream and leave the device's status at 3.
 */
package com.talrezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Manager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Live view of an INEW camera: the picture, its controls and push-to-talk. */
public class LiveViewTest extends PlayerTest {
    @Test
    public void watchesTurnsFlipsRecordsAndTalks() throws Exception {
        DeviceInfo camera = online(CAM);
        ActivityController<DeviceInfoPlayActivity> controller = Robolectric.buildActivity(DeviceInfoPlayActivity.class,
                new android.content.Intent().putExtra("position", 0)).setup();
        DeviceInfoPlayActivity play = controller.get();
        // Both setting lists are asked for on open, before any surface exists.
        await(() -> received("518 ispcfg -act list -videomode") && received("514 vicfg -act list -flip"));

        // The live request is sent only after the surface is ready, so it is awaited after this
        // call.
        surfaceReady(play.findViewById(R.id.playerView));
        await(() -> received("130 vlive -act set -speed 2 -audio 1"));
        // the first frame drawn takes the camera's snapshot away
        await(() -> play.findViewById(R.id.player_iv).getVisibility() == View.GONE);
        // and the picture goes on past the first second's key frames
        await(() -> decoded.contains(60));

        // the pad's top turns the camera up (the picture is not flipped)
        View pad = play.findViewById(R.id.direction);
        // A press and release at the pad's horizontal middle and y = 1, its top edge, must yield a
        // command with prefix "772 " that contains "up".
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, 1);
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() / 2f, 1);
        await(() -> received("772 ", "up"));

        // 标清 asked for from the quality choice
        play.findViewById(R.id.definition).performClick();
        // The quality choice is a popup window, reached as the application's latest one; choosing
        // standard resends the live command with speed 3 and relabels the button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_definition_standard).performClick();
        await(() -> received("130 vlive -act set -speed 3 -audio 1"));
        assertEquals("标清", ((TextView) play.findViewById(R.id.definition)).getText().toString());

        play.findViewById(R.id.playback).performClick();
        // On this screen the playback button changes the camera's "flip" setting to "on".
        await(() -> "on".equals(devices.camera(CAM).settings.get("flip")));

        // a screenshot and a local recording go into "my files"
        int shots = new File(Manager.Path_ScreenShotpic).list().length;
        play.findViewById(R.id.screenshot).performClick();
        await(() -> new File(Manager.Path_ScreenShotpic).list().length == shots + 1);
        // a 1.5 s clip holds the sound's 320-byte pieces (its writer starts with the sound)
        assertTrue(clip(play.findViewById(R.id.picture_recording), 1500) >= 320);

        // push-to-talk: the camera is asked to listen and hears the phone's microphone
        View talk = play.findViewById(R.id.play_speeker_out);
        // Pressing sends speech 1 and the camera gets talk bytes; releasing sends speech 0.
        touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
        await(() -> received("258 talkcfg -act set -speed 2 -speech 1") && devices.camera(CAM).settings.containsKey("talk_bytes"));
        touch(talk, MotionEvent.ACTION_UP, 1, 1);
        await(() -> received("258 talkcfg -act set -speed 2 -speech 0"));

        // Pause and stop alone, before destroy, must already end the live stream.
        controller.pause().stop();
        await(() -> received("134 vlive -act set -speed 0 -audio 0"));
        assertTrue(camera.getStatus() == 3);
        controller.destroy();
    }
}
