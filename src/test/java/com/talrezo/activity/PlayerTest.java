/*
 * Serves as the base of the live view and playback tests. Before each test it registers a
 * "video/avc" decoder that records the number ending each frame and copies input to output. Its
 * helpers dispatch touches, look through the commands camera CAM received, record a clip with a
 * screen's button and announce a TextureView's surface. The RealSleepSystemClock shadow is applied
 * to every subclass through the class's Config annotation.
 */
package com.talrezo.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.talrezo.CameraTest;
import com.talrezo.camera.utils.Manager;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Base of the player tests: a camera online, the phone's decoder, touches and the picture's surface. */
@Config(shadows = RealSleepSystemClock.class)
public abstract class PlayerTest extends CameraTest {
    /** The frames decoded, by the number the device stand-in ends each with. */
    protected final Set<Integer> decoded = ConcurrentHashMap.newKeySet();

    /** A decoder that hands its input on as output, standing in for the phone's H.264 decoder. */
    @Before
    public void decoder() {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            // The last byte is masked with 0xff so values above 127 stay positive; a final byte
            // 0x80 records 128, not -128.
            decoded.add(in.get(in.limit() - 1) & 0xff);
            out.put(in);
        }));
    }

    protected static void touch(View view, int action, float x, float y) {
        // The event is handed to the view directly, so the view's own touch handling gets it with
        // no hit testing; it is recycled once dispatch returns.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected boolean received(String prefix) {
        // An empty part is contained in every string, so only the prefix decides.
        return received(prefix, "");
    }

    protected boolean received(String prefix, String part) {
        java.util.List<String> received = devices.camera(CAM).received;
        // The list's own lock is held while streaming over it, so appends that lock the same list
        // cannot interleave with the scan.
        synchronized (received) {
            return received.stream().anyMatch(c -> c.startsWith(prefix) && c.contains(part));
        }
    }

    /** Records a clip of the given length with the screen's record button; gives the size of the file it leaves in "my files". */
    protected static long clip(View button, long millis) {
        // The names present before are kept so that only the file this clip creates is picked out
        // afterwards; exactly one new file is required.
        List<String> before = Arrays.asList(new File(Manager.Path_record_video).list());
        button.performClick();
        long end = System.currentTimeMillis() + millis;
        // The wait is on the wall clock, so the clip spans real time between the two clicks.
        await(() -> System.currentTimeMillis() > end);
        button.performClick();
        File[] made = new File(Manager.Path_record_video).listFiles(f -> !before.contains(f.getName()));
        assertEquals(1, made.length);
        return made[0].length();
    }

    /** The picture's surface is ready, as the system tells it to the view's listener. */
    protected static void surfaceReady(TextureView view) {
        // The listener is called by hand with a 400x225 size; it must already be set by the
        // screen, or this throws a NullPointerException.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 400, 225);
    }

}
