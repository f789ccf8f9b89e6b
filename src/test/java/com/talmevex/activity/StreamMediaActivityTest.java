package com.talmevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.briretia.weichat.AppConfig;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stream.StreamServer;

import static org.robolectric.Shadows.shadowOf;

/** The streaming screen: push the phone's camera, pull a stream, let it go. */
public class StreamMediaActivityTest extends AppTest {
    @Test
    public void pushesPullsAndDisconnects() {
        StreamServer streams = StreamServer.start("127.0.0.1");
        try {
            // The host is written before the activity is built.
            PreferenceUtils.putString(MyApplication.getContext(), AppConfig.KEY_STREAM_HOST, "127.0.0.1");
            ActivityController<StreamMediaActivity> controller = Robolectric.buildActivity(StreamMediaActivity.class).setup();
            StreamMediaActivity screen = controller.get();

            screen.findViewById(R.id.btn_startStreaming).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(streams.isPublished("10000006/0"));
            assertTrue(ShadowToast.getTextOfLatestToast().contains("状态：0 推流地址：127.0.0.1"));

            screen.findViewById(R.id.btn_connect).performClick();
            // After connecting, one frame tagged 0x01 and one tagged 0x21 must give one entry in
            // the video list and one in the audio list.
            streams.send("10000006/0", new byte[]{0, 0, 0, 1, 0x67}, 0x01);
            streams.send("10000006/0", new byte[1024], 0x21);
            assertEquals(1, screen.cb.frame_video.size());
            assertEquals(1, screen.cb.audio.size());

            screen.findViewById(R.id.btn_disconnect).performClick();
            // A frame sent after disconnect must not be counted, so the video list stays at 1.
            streams.send("10000006/0", new byte[]{0, 0, 0, 1, 0x41}, 0x01);
            assertEquals(1, screen.cb.frame_video.size());

            // The whole lifecycle runs to destroy before the stream is checked as no longer
            // published.
            controller.pause().stop().destroy();
            assertFalse(streams.isPublished("10000006/0"));
        } finally {
            streams.stop();
        }
    }
}
