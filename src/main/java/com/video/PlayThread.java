/*
 * Decodes AVC video frames taken from the callback object's frame_video queue and renders them
 * onto a Surface through a MediaCodec, on a thread of its own. run first builds the decoder in
 * createDeCodec, sized from CommandBody.GET_PIC_RECT for the play type. It then loops: take an
 * input buffer, poll one frame, copy it in once the start gates have opened, then take one output
 * buffer and render it. The public flags pause, bStartDecoder and bsend are shared with other
 * threads. setThreadLive(false) ends the loop, after which the decoder is stopped and released.
 */
package com.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.utils.CmdCallBack;
import com.utils.CommandBody;

import java.nio.ByteBuffer;

import me.lake.librestreaming.bean.Frame;

public class PlayThread extends Thread {
    /**
     * video is the MIME type given to both createVideoFormat and createDecoderByType.
     */
    protected String video = "video/avc",
                   audio = "audio/mp4a-latm";

    private Surface surface = null;
    private CmdCallBack device;
    protected MediaCodec decoder;

    private String TAG = "PlayThread";
    private boolean threadLive = true;
    private int width, height;
    /**
     * Checked at the top of each loop pass; while true, the thread sleeps 50 ms per pass and
     * touches no codec buffers.
     */
    public boolean pause = false;

    /**
     * Set when a frame of the chosen play type with flag bit 0x80 arrives before decoding has
     * begun; nothing here clears it.
     */
    boolean bStartSend = false;
    /**
     * bStartDecoder opens the decode gate once bStartSend is set and a frame with flag bit 0x1
     * arrives; bsend turns true after the first output buffer is rendered.
     */
    public boolean bStartDecoder = false,
            bsend = false;
    /**
     * Compared with each frame's type before decoding starts, and picks the picture rect in
     * createDeCodec.
     */
    private int playType;


    /**
     * 解码器的构造函数
     *
     * @param sur       视频渲染显示的surface
     */
    public PlayThread(Surface sur, CmdCallBack device_temp, int playType) {
        surface = sur;
        device = device_temp;
        this.playType = playType;
    }

    public void setThreadLive(boolean b) {
        threadLive = b;
    }

    @Override
    public void run() {
        Log.d(TAG, "decoder threadrun into");
        ByteBuffer[] inputBuffers;
        try {
            createDeCodec();
        } catch (Exception e) {
            Log.e(TAG, "createDeCodec() error!!!");
            e.printStackTrace();
            return;
        }

        try {
        try {
            // Fetched once; inputBuffers is indexed by the index that dequeueInputBuffer returns.
            inputBuffers = decoder.getInputBuffers();
            decoder.getOutputBuffers();
        } catch (Exception e) {
            Log.e(TAG, "decoder.getInputBuffers()getOutputBuffers  error!!!");
            e.printStackTrace();
            return;
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outIndex = 0;
        threadLive = true;

        Frame frame_cache = null;
        int inputIndex = -1;
        // false keeps the already dequeued input buffer for the next frame
        boolean enableGetInputbuf = true;

        Log.d(TAG, "will into while()--blive:" + threadLive);
        while (threadLive) {

            if (pause) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // A new input buffer is taken only after the last one was filled and queued; otherwise
            // inputIndex still holds the buffer from an earlier pass and is reused.
            if (enableGetInputbuf == true) {
                // wait up to 50 ms
                inputIndex = decoder.dequeueInputBuffer(50000);
                if (inputIndex >= 0) {

                } else {
                    // No free input buffer came within 50 ms, so the pass restarts and output is
                    // not drained this time.
                    continue;
                }
            }

            if (inputIndex >= 0) {
                // poll gives null when no frame is waiting; the held input buffer is then kept,
                // and this pass also skips draining output.
                frame_cache = device.frame_video.poll();
                if (frame_cache == null) {
                    enableGetInputbuf = false;
                    continue;
                } else {
                    enableGetInputbuf = true;
                    byte[] tempFrame_cache = frame_cache.getFrameBuffer();
                    int flag = frame_cache.getFrameHeader().flags;

                    // Once bStartDecoder is true this check is skipped, so the type filter only
                    // applies while waiting to start.
                    if (!bStartDecoder && frame_cache.getFrame_type() == playType) {
                        if ((flag & 0x80) == 0x80) {
                            bStartSend = true;
                            Log.d(TAG, " ||||========-----------------start send frame");
                        } else {
                            Log.v(TAG, " ||||=======-------------abandon no used frame");
                        }
                    } else {
                        Log.v(TAG, " --------===-is not in correct playtype or bStartDecoder");
                    }

                    // Example: a frame flagged 0x80 sets only bStartSend, and a later frame
                    // flagged 0x01 then opens decoding; a single frame flagged 0x81 does both at
                    // once, while 0x01 frames before any 0x80 frame are dropped.
                    if (bStartSend && (flag & 0x1) == 1) {
                        bStartDecoder = true;
                        Log.v(TAG, " ||||||-----------------start decoder frame");
                    }

                    if (bStartDecoder) {
                        // The frame must fit in the codec's input buffer, or put throws.
                        ByteBuffer inputBuffer = inputBuffers[inputIndex];
                        inputBuffer.clear();
                        if (tempFrame_cache.length != 0) {
                            inputBuffer.put(tempFrame_cache, 0, tempFrame_cache.length);
                            // Presentation time and flags are both 0, so this loop sends the codec
                            // no timestamps and no end-of-stream signal.
                            decoder.queueInputBuffer(inputIndex, 0, tempFrame_cache.length, 0, 0);
                        } else {
                            // An empty frame is skipped, and the same input buffer is kept for the
                            // next frame.
                            enableGetInputbuf = false;
                        }
                    } else {
                        // Frames that come before the gate opens are discarded, and the buffer is
                        // kept.
                        enableGetInputbuf = false;
                    }
                }
            }

//---------get decode frame
            try {
                // Waits up to 50 ms; at most one output buffer is handled per loop pass.
                outIndex = decoder.dequeueOutputBuffer(info, 50000);
            } catch (Exception e) {
                Log.e(TAG, "decoder.dequeueOutputBuffer() error!!!");
                // A failure is turned into a status code so that the switch treats it as no frame.
                outIndex = MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED;  // no get frame
            }
            switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.d(TAG, "----------- INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    Log.d(TAG, "------------ INFO_OUTPUT_FORMAT_CHANGED ");
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                    // true renders the buffer to the configured surface as it is released.
                    decoder.releaseOutputBuffer(outIndex, true);
                    bsend = true;
                    Log.v(TAG, "------------ 释放解码出的帧buffer，并且进行surface render  ");
                    break;
            }
        }
        } finally {
            // Runs when the loop ends or an exception escapes it; a failing stop is logged and
            // release still follows.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception e) {
                    Log.e(TAG, "decoder.stop() error!!!");
                }
                decoder.release();
            }
        }

        Log.d(TAG, "decoder threadrun  release and out");
    }

    // 开始传输视频数据的时候，创建解码器
    private void createDeCodec() {
        Log.d(TAG, "createDeCodec() into");
        try {

            // playType 1 maps to rect 1, playType 0 to rect 2, and any other value keeps the
            // default of 2.
            int pick_type=2;

            if (playType == 1) {
                pick_type = 1;
            } else if (playType == 0) {
                pick_type = 2;
            }

            // The rect's right and bottom become the decoder's width and height.
            width = CommandBody.GET_PIC_RECT(pick_type).right;
            height = CommandBody.GET_PIC_RECT(pick_type).bottom;

            MediaFormat mediaFormat = MediaFormat.createVideoFormat(video, width, height);
            decoder = MediaCodec.createDecoderByType(video);
            // With the surface given here, decoded output is rendered straight to it; there is no
            // crypto, and flags 0 selects decoding.
            decoder.configure(mediaFormat, surface, null, 0);
            decoder.start();
            Log.d(TAG, "decoder.start() createDeCodec() out ");
        } catch (Exception e) {
            // Errors are only logged here and are not passed back to run.
            Log.e(TAG, "decoder.start() createDeCodec() error ");
        }
    }
}
