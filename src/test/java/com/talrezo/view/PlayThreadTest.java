/*
 * Tests two video players against Robolectric's shadow H.264 decoder, which records every buffer
 * it is fed. PlayThread reads frames from a DeviceInfo: it must skip frames of the other kind and
 * any frame before the first key frame. It must also post the position text queued in frames_head
 * to its handler, and stop when its live flag is cleared. VideoPlayer reads a Camera's queue, in
 * which every flag is 0, so it has to find the sequence header from the NAL bytes themselves.
 */
package com.talrezo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.briretia.weichat.AppTest;
import com.talrezo.bean.DeviceInfo;

import org.junit.Test;

import me.lake.librestreaming.bean.Camera;
import me.lake.librestreaming.bean.Frame;
import me.lake.librestreaming.video.VideoPlayer;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The camera player decodes from the first key frame of its own kind and tells the positions. */
public class PlayThreadTest extends AppTest {
    @Test
    public void decodesFromTheFirstKeyFrameOfItsKindAndReportsPositions() throws Exception {
        // Synchronized because the decoder callback runs on the player's thread while the test
        // thread reads the list.
        List<String> decoded = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(new String(frame));
            out.put(frame);
        }));
        DeviceInfo device = new DeviceInfo();
        // The first constructor argument selects the kind; the player is built for kind 0 below,
        // so "r" is skipped even though it is a key frame.
        device.frame_all.add(device.new Frame(1, "r".getBytes(), 1, 0, 129)); // a playback key frame
        device.frame_all.add(device.new Frame(0, "a".getBytes(), 1, 0, 0));   // live, before a key frame
        device.frame_all.add(device.new Frame(0, "k".getBytes(), 1, 0, 129));
        device.frame_all.add(device.new Frame(0, "p".getBytes(), 1, 0, 0));
        // Handed to the handler unchanged as msg.obj; the test does not parse the hour, minute and
        // second in it.
        String report = "var hour=\"10\";var min=\"2\";var sec=\"3\";";
        device.frames_head.add(report.getBytes());
        List<String> told = new ArrayList<>();
        // Records "what obj" for each message on the main looper, so it can be matched as "65535 "
        // plus the report.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> told.add(msg.what + " " + msg.obj));

        PlayThread player = new PlayThread(new Surface(new SurfaceTexture(0)), device, 0, handler);
        player.start();
        // Expects exactly two frames: "r" has the other kind, and "a" comes before the first key
        // frame "k".
        await(() -> decoded.size() == 2 && player.bRendering);
        assertEquals(Arrays.asList("k", "p"), decoded);
        await(() -> told.contains("65535 " + report));
        // Clearing the live flag ends the thread's loop; the join gives it up to 5 s to finish.
        player.setThreadLive(false);
        player.join(5000);
        assertTrue(!player.isAlive());
    }

    @Test
    public void aPulledStreamPlaysFromItsFirstKeyFrame() throws Exception {
        List<String> decoded = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            // Byte 4 comes after the 00 00 00 01 start code, so it is the NAL header: 0x67 is
            // recorded as "67", 0x41 as "41".
            decoded.add(Integer.toHexString(frame[4]));
            out.put(frame);
        }));
        Camera camera = new Camera(1);
        // as a call screen queues what the stream brings: flags 0
        camera.frame_video.add(new Frame(0, new byte[]{0, 0, 0, 1, 0x41}, 5, 0, 0)); // a P picture
        camera.frame_video.add(new Frame(0, new byte[]{0, 0, 0, 1, 0x67}, 5, 0, 0)); // the sequence header
        camera.frame_video.add(new Frame(0, new byte[]{0, 0, 0, 1, 0x41}, 5, 0, 0));
        VideoPlayer player = new VideoPlayer(new SurfaceTexture(0), camera);
        player.startPlay(0);
        await(() -> decoded.size() == 2);
        // The leading P picture is dropped because no sequence header came before it; playback
        // starts at 0x67 and continues with the next 0x41.
        assertEquals(Arrays.asList("67", "41"), decoded);
        player.stop();
    }
}
