/*
 * Plays far-end audio. startPlay builds a 44.1 kHz 16-bit AudioTrack and a fresh decoder, then
 * starts a thread that takes packets from the callback's audio queue and decodes them into the
 * track while isPhoning is set. stopPlay clears playloud, joins that thread, stops the decoder and
 * releases the track. A shared lock keeps play, direct writes and release from interleaving on the
 * track.
 */
package me.lake.librestreaming.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMuxer;

import com.Engine.nsEngine.WebRtcNS;
import com.android.webrtc.audio.MobileAEC;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import me.lake.librestreaming.ecode.AudioCodeDecode;
import me.lake.librestreaming.utils.TcpCallBack;

public class TalkLoud {
    private AudioTrack mAudioTrack;
    public boolean isrecord = false; // 设置正在录制的状态
    public boolean recording = false;//是否录音
    private final int SAMPLING_RATE = 44100;
    private Lock lock;
    /**
     * Volatile because the loud thread reads it in its loops while stopPlay writes it from another
     * thread; clearing it ends both loops.
     */
    public volatile boolean playloud = false; // 是否正在播放
    private WebRtcNS webRtcNS;
    private TcpCallBack cb;
    public String TAG = "TalkLoud";
    private Thread loudThread;// 实时扬声器声音交付给AudioTrack线程
    private AudioCodeDecode audioCodeDecode;
    private MobileAEC aecm;
    private MediaMuxer muxer;
    private boolean isPhoning = false;

    public TalkLoud(TcpCallBack cb) {
        this.cb = cb;
        lock = new ReentrantLock();

    }


    /**
     * The track is built once, with the minimum buffer for 16-bit PCM at 44.1 kHz, and is reused
     * until stopPlay releases it; the decoder is rebuilt on every call.
     */
    public void startPlay(int sessionId) {

        if (mAudioTrack == null) {
            int audioLength = AudioTrack.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
            );
            if (sessionId == -1) {
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLING_RATE, AudioFormat.CHANNEL_OUT_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, audioLength, AudioTrack.MODE_STREAM);
            } else {
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLING_RATE,
                        AudioFormat.CHANNEL_OUT_DEFAULT, AudioFormat.ENCODING_PCM_16BIT,
                        audioLength, AudioTrack.MODE_STREAM);
            }
        }
        audioCodeDecode = new AudioCodeDecode();

        audioCodeDecode.configured();

        lock.lock();
        mAudioTrack.play();
        lock.unlock();
        // playing the far end's sound is being on the phone: its packets are decoded, not dropped
        isPhoning = true;
        playloud = true;
        loudThread = new Thread(new Loudthread());
        loudThread.start();
    }

    public void setPhoning(boolean phoning) {
        isPhoning = phoning;
    }

    /**
     * Order matters: the flag is cleared and the thread joined before the track is released, so no
     * decode call can reach a released track.
     */
    public void stopPlay() {
        playloud = false;
        try {
            loudThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (audioCodeDecode != null) {
            audioCodeDecode.stop();
        }
        if (mAudioTrack == null) {
            return;
        }
        lock.lock();


        mAudioTrack.stop();
        mAudioTrack.release();
        // Nulling the track makes writePlay and Mythread skip their writes and makes the next
        // startPlay build a new one.
        mAudioTrack = null;
        lock.unlock();
    }

    /**
     * Null buffers, or calls made while no track exists, are dropped; the lock is released on both
     * branches.
     */
    public void writePlay(byte[] b) {
        lock.lock();
        if (mAudioTrack != null && b != null) {
            mAudioTrack.write(b, 0, b.length);
            lock.unlock();
        } else {
            lock.unlock();
        }
    }

    public void StopRecordOfAudio() {
        isrecord = false;
        recording = false;
    }

    private class Loudthread implements Runnable {
        @Override
        public void run() {
            // Packets queued before playback started are discarded.
            cb.audio.clear();
            while (playloud) {
                // Draining starts only when the queue holds a multiple of 50 packets above 25,
                // e.g. 50 or 100; at 30 or 49 the loop keeps checking the size without taking
                // anything.
                if (cb.audio.size() % 50 == 0 && cb.audio.size() > 25) {

                    // Once started, the queue is drained to empty and stops early only if playloud
                    // is cleared.
                    while (cb.audio.size() > 0 && playloud) {

                        if (!cb.audio.isEmpty()) {
                            byte[] b = cb.audio.poll();
                            // When not on the phone the packet is still polled, so the queue
                            // empties without sound.
                            if (isPhoning) {
                                audioCodeDecode.decode(b, b.length, mAudioTrack);
                            }


                        }
                    }
                }
            }
        }
    }

    /**
     * Writes one buffer under the lock and does nothing if the track was already released.
     */
    private class Mythread implements Runnable {

        byte[] talkloud;

        public Mythread(byte[] b) {
            talkloud = b;
        }

        @Override
        public void run() {
            lock.lock();
            if (mAudioTrack != null) {
                mAudioTrack.write(talkloud, 0, talkloud.length);
            }
            lock.unlock();
        }
    }


}
