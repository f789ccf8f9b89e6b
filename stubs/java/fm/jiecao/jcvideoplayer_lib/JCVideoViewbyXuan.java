/*
 * Stand-in for the JiecaoVideoPlayer library's video view (a renderer; not served by any
 * registry). It draws no frames: play(path) opens the mp4 file, reads its length from the file's
 * movie header, tells the listener it is prepared and, the length later, that it completed.
 * States as the library numbers them: 0 normal, 2 playing, 5 paused, 6 completed, 7 error.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public class JCVideoViewbyXuan extends FrameLayout {
    public boolean loop = true;
    public int mCurrState = 0;
    private OnJcvdListener listener;
    private String path;
    private int duration;
    private int position;
    private long startedAt;
    private final Runnable completion = this::complete;

    public JCVideoViewbyXuan(Context context) {
        super(context);
    }

    public JCVideoViewbyXuan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnJcvdListener(OnJcvdListener listener) {
        this.listener = listener;
    }

    public void play(String path) {
        removeCallbacks(completion);
        VideotillManager.instance().current = this;
        if (!path.equals(this.path) || mCurrState != 5) {
            this.path = path;
            position = 0;
            duration = readDuration(path);
            if (duration < 0) {
                mCurrState = 7;
                if (listener != null) {
                    listener.onError();
                }
                return;
            }
            mCurrState = 2;
            if (listener != null) {
                listener.onPrepared();
            }
        }
        mCurrState = 2;
        startedAt = SystemClock.uptimeMillis();
        postDelayed(completion, Math.max(0, duration - position));
    }

    public void pause() {
        if (mCurrState != 2) {
            return;
        }
        removeCallbacks(completion);
        position = getCurrentPosition();
        mCurrState = 5;
        if (listener != null) {
            listener.onPause();
        }
    }

    public boolean isPlaying() {
        return mCurrState == 2;
    }

    public void seekTo(int ms) {
        position = Math.max(0, Math.min(ms, duration));
        if (mCurrState == 2) {
            removeCallbacks(completion);
            startedAt = SystemClock.uptimeMillis();
            postDelayed(completion, duration - position);
        }
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        if (mCurrState == 2) {
            return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    void release() {
        removeCallbacks(completion);
        mCurrState = 0;
        position = 0;
        if (listener != null) {
            listener.onReset();
        }
    }

    private void complete() {
        position = 0;
        if (loop) {
            play(path);
            return;
        }
        mCurrState = 6;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    /** The length in ms from the mp4's movie header (mvhd), or -1 when the file is missing or no mp4. */
    private static int readDuration(String path) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            for (int i = 4; i + 24 <= data.length; i++) {
                if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                    ByteBuffer b = ByteBuffer.wrap(data, i + 4, 20);
                    int version = b.get();
                    if (version != 0) {
                        return -1;
                    }
                    b.position(i + 4 + 12);
                    long timescale = b.getInt() & 0xffffffffL;
                    long length = b.getInt() & 0xffffffffL;
                    return timescale == 0 ? -1 : (int) (length * 1000 / timescale);
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return -1;
    }
}
