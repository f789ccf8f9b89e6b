/*
 * Tests the three-party call screen from the side of caller A, using the backend, the message
 * delivery and the stream server from CallTest. Opening the screen with a CallBindUserBean creates
 * a call and tells caller B. B's confirmation and its published stream then make this phone
 * publish its own stream, queue B's video and play B's audio. Leaving removes the call, tells B
 * and unpublishes. Two more tests check that a TalkLoud stopped right after it starts does not
 * hang, and that leaving before the call exists shows a failure toast and keeps the screen open.
 */
package com.talrezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.briretia.weichat.R;
import com.talrezo.bean.CallBindUserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.lake.librestreaming.audio.TalkLoud;
import me.lake.librestreaming.utils.TcpCallBack;

/** The three-party call from its maker's side. */
public class EasyCallActivityTest extends CallTest {
    /**
     * Passes the group under "extra" with A, B and the agent set, and returns the controller so
     * that each test pauses, stops and destroys the screen itself.
     */
    private ActivityController<EasyCallActivity> open() {
        CallBindUserBean group = new CallBindUserBean();
        group.setCallerAId(A);
        group.setCallerBId(B);
        group.setAgentId(AGENT);
        return Robolectric.buildActivity(EasyCallActivity.class, new Intent().putExtra("extra", group)).setup();
    }

    @Test
    public void makesTheCallSeesTheJoinerAndEndsIt() throws Exception {
        ActivityController<EasyCallActivity> controller = open();
        EasyCallActivity easyCall = controller.get();
        // Advances the main looper by 1.3 s of virtual time so that delayed main-thread steps
        // posted at start run before the awaits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // the call is made and caller B invited
        await(() -> told(B, 111));
        // The call's session id names both streams: suffix /0 is this phone's stream and /1 is
        // B's, as the checks below show.
        String session = call().getString("sessionId");
        assertEquals(View.VISIBLE, easyCall.findViewById(R.id.rl_bottom).getVisibility());

        // B answers on its phone and pushes its camera; the chat tells this phone
        as(B, "callinviteconfirm", "sessionId", session);
        streams.publish(session + "/1");
        deliver(A);
        // Once told, this phone publishes its own stream and hides the family panel.
        assertTrue(streams.isPublished(session + "/0"));
        assertEquals(View.GONE, easyCall.findViewById(R.id.rl_family).getVisibility());
        streams.send(session + "/1", new byte[]{0, 0, 0, 1, 0x67}, 1);
        // The five-byte piece sent on B's stream must land as exactly one entry in the screen's
        // video frame queue.
        assertEquals(1, easyCall.camera.frame_video.size());
        // B's voice is played
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList is used because the listener is called from the playing thread
        // while the test thread reads the list.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        await(() -> easyCall.talk_loud.playloud); // its speaker has started (and emptied its queue)
        Thread.sleep(100);
        byte[] voice = new byte[320];
        Arrays.fill(voice, (byte) 7);
        for (int i = 0; i < 50; i++) {
            streams.send(session + "/1", voice, 33);
        }
        // A written buffer must equal one 320-byte piece exactly, so playback has to pass the
        // pieces through unchanged and unsplit.
        await(() -> played.stream().anyMatch(d -> Arrays.equals(d, voice)));

        easyCall.findViewById(R.id.rl_exist).performClick();
        await(easyCall::isFinishing);
        assertTrue(backend.table("calls").isEmpty());
        assertTrue(told(B, 114));
        // Unpublishing waits on main-looper work, so the looper is idled before that check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(streams.isPublished(session + "/0"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aSpeakerStoppedRightAfterItStartsStops() throws Exception {
        // a call ended the moment its far end's sound starts
        TalkLoud loud = new TalkLoud(new TcpCallBack(1));
        // Start and stop run back to back on one thread; the 5 s bounded join and the liveness
        // check turn a hang in stopPlay into a failure instead of a stuck test.
        Thread hangUp = new Thread(() -> {
            loud.startPlay(-1);
            loud.stopPlay();
        });
        hangUp.start();
        hangUp.join(5000);
        assertFalse(hangUp.isAlive());
    }

    @Test
    public void leavingBeforeTheCallIsMadeFailsAndStays() {
        ActivityController<EasyCallActivity> controller = open();
        controller.get().findViewById(R.id.rl_exist).performClick();
        await(() -> "退出会话失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed leave must not finish the screen.
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
