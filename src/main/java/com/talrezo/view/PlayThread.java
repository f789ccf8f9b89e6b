/*
 * Subclasses the shared player so its decoder pulls frames from a queue adapter instead of a
 * pushed queue: each poll first forwards the pending playback reports to the handler, then takes
 * one camera frame, hands it to the recorder and wraps it for the decoder. Recording and sound
 * share one LoudThread, made on first use. startRecord makes the muxer and adds the video track,
 * the sound side starts the muxer, and record drops frames until a key frame has been written. The
 * LoudThread is stopped when the base class's decoding loop returns, and the calls that touch loud
 * or the muxer are synchronized on this player.
 */
package com.talrezo.view;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.talrezo.audio.LoudThread;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Manager;
import com.talrezo.camera.utils.Utils;
import com.utils.CmdCallBack;
import com.utils.CommandBody;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.AbstractQueue;
import java.util.Collections;
import java.util.Iterator;

import me.lake.librestreaming.bean.Frame;

/**
 * The player of an INEW camera's live view (playType 0) and playback (1): com.video.PlayThread's
 * decoder (one copy) fed from the camera session's frame queue (DeviceInfo.frame_all), plus the
 * camera's sound (LoudThread over DeviceInfo.audioBytes), local recording into
 * Manager.Path_record_video and the playback position reports (DeviceInfo.frames_head, told to the
 * handler as 65535 with the report's text).
 */
public class PlayThread extends com.video.PlayThread {
    private static final String TAG = "talrezo.PlayThread";
    /** Set once the decoder has drawn a frame. */
    public boolean bRendering = false;

    private final DeviceInfo device;
    private final Handler handler;
    private final int playType;
    private LoudThread loud;
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private boolean keyFrameWritten;

    public PlayThread(Surface sur, DeviceInfo device, int playType, Handler handler) {
        // The Feed must exist before the base constructor runs, because that constructor takes it;
        // the private constructor then links it back to this player.
        this(sur, new Feed(device), device, playType, handler);
    }

    private PlayThread(Surface sur, Feed feed, DeviceInfo device, int playType, Handler handler) {
        super(sur, feed, playType);
        this.device = device;
        this.handler = handler;
        this.playType = playType;
        // poll reads player, so this link must be made before the first frame is taken.
        feed.player = this;
    }

    /** The camera's frames, as the decoder takes them, with what goes along with each. */
    private static class Feed extends CmdCallBack {
        /**
         * Set by the PlayThread constructor right after super returns.
         */
        PlayThread player;

        Feed(final DeviceInfo device) {
            // Only poll and size carry data: offer refuses, and peek and the iterator are empty,
            // so this queue can only be drained one frame at a time.
            frame_video = new AbstractQueue<Frame>() {
                @Override
                public Frame poll() {
                    byte[] report;
                    // All waiting reports are sent to the handler, in queue order, before each
                    // frame is taken.
                    while ((report = device.frames_head.poll()) != null) {
                        Message msg = new Message();
                        msg.what = 65535;
                        msg.obj = new String(report);
                        player.handler.sendMessage(msg);
                    }
                    // Copied from the base player's bsend on every poll, whether or not a frame is
                    // ready.
                    player.bRendering = player.bsend;
                    DeviceInfo.Frame f = device.frame_all.poll();
                    if (f == null) {
                        // An empty session queue gives null, which in the queue contract means
                        // there is nothing to decode yet.
                        return null;
                    }
                    MediaCodec.BufferInfo h = f.getFrameHeader();
                    // Each frame goes to the recorder before the decoder gets it, so recording
                    // follows exactly what is played.
                    player.record(f.getFrameBuffer(), h);
                    return new Frame(f.getFrame_type(), f.getFrameBuffer(), h.size, h.presentationTimeUs, h.flags);
                }

                @Override
                public boolean offer(Frame frame) {
                    return false;
                }

                @Override
                public Frame peek() {
                    return null;
                }

                @Override
                public Iterator<Frame> iterator() {
                    return Collections.emptyIterator();
                }

                @Override
                public int size() {
                    // Reports the session queue's length, so size matches what poll can still
                    // return.
                    return device.frame_all.size();
                }
            };
        }
    }

    @Override
    public void run() {
        super.run();
        synchronized (this) {
            // After the loop ends, the sound thread is stopped and dropped; a later loud() call
            // would make a new one.
            if (loud != null) {
                loud.stopPlay();
                loud = null;
            }
        }
    }

    /** The stream's codec, as the camera's key frames tell it: H.265 or H.264. */
    public void setVideoCodeType() {
        // Must be called after the codec has been seen in a key frame; before that getType gives
        // 1, and the decoder is set up for video/avc.
        video = device.recordConfigration.getType() == 2 ? "video/hevc" : "video/avc";
    }

    /** Draws on another surface (the view's was made anew). */
    public void setSurface(Surface surface) {
        // With no decoder yet there is nothing to redirect; a failure in setOutputSurface is
        // logged, not thrown.
        if (decoder != null) {
            try {
                decoder.setOutputSurface(surface);
            } catch (Exception e) {
                Utils.log(4, TAG, "setSurface " + e);
            }
        }
    }

    private synchronized LoudThread loud() {
        // Made on first use, by either sound or recording, under the player's lock, so both share
        // one LoudThread.
        if (loud == null) {
            loud = new LoudThread(device, playType);
        }
        return loud;
    }

    public void startPlayAudio() {
        loud().mute(false);
    }

    public void stopPlayAudio() {
        loud().mute(true);
    }

    public void startRecord(String name) {
        // Playback takes its size from GET_PIC_RECT(1) and live view from GET_PIC_RECT(2); right
        // and bottom serve as width and height.
        startRecord(name, CommandBody.GET_PIC_RECT(playType == 1 ? 1 : 2).right,
                CommandBody.GET_PIC_RECT(playType == 1 ? 1 : 2).bottom);
    }

    /** Records the video (and the camera's sound) into Manager.Path_record_video/name.mp4. */
    public synchronized void startRecord(String name, int width, int height) {
        // A second start while recording is ignored; stopRecord must come first.
        if (muxer != null) {
            return;
        }
        try {
            MediaMuxer m = new MediaMuxer(Manager.Path_record_video + File.separator + name + ".mp4",
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The track uses the mime type that setVideoCodeType set, so that call must come
            // before recording starts.
            videoTrack = m.addTrack(MediaFormat.createVideoFormat(video, width, height));
            keyFrameWritten = false;
            // muxer is assigned before the sound side starts, so record already sees it; its
            // writes fail and are skipped until the muxer has started.
            muxer = m;
            // the sound's encoder starts the muxer once its track is added
            loud().startRecord(m);
        } catch (Exception e) {
            Utils.log(4, TAG, "startRecord " + e);
            // After any failure, whether in the file, the track or the sound side, no recording is
            // left active.
            muxer = null;
        }
    }

    public synchronized void stopRecord() {
        if (muxer == null) {
            return;
        }
        // The sound side is stopped before the muxer is stopped.
        if (loud != null) {
            loud.stopRecord();
        }
        // stop and release run under the muxer's own lock, the same lock that record takes around
        // each write, so no write is in progress when the muxer stops.
        synchronized (muxer) {
            try {
                muxer.stop();
            } catch (Exception e) {
                Utils.log(4, TAG, "stopRecord " + e);
            }
            // release runs even when stop failed, e.g. when the muxer never started.
            muxer.release();
        }
        muxer = null;
    }

    private synchronized void record(byte[] data, MediaCodec.BufferInfo h) {
        // Until the first key frame has been written, frames without bit 0x1 in the header flags
        // are skipped, so the file starts at a key frame.
        if (muxer == null || (!keyFrameWritten && (h.flags & 0x1) == 0)) {
            return;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // The whole buffer is one sample; the header time is multiplied by 1000 for the muxer, and
        // bit 0x1 becomes the muxer's key-frame flag.
        info.set(0, data.length, h.presentationTimeUs * 1000,
                (h.flags & 0x1) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        synchronized (muxer) {
            try {
                muxer.writeSampleData(videoTrack, ByteBuffer.wrap(data), info);
                // Set only after a successful write, so a key frame dropped before the muxer
                // started does not count as the first one.
                keyFrameWritten = true;
            } catch (IllegalStateException e) {
                // not started yet: the sound's track is not in
            }
        }
    }
}
