/*
 * Plays PCM audio frames taken from a device's queue through an AudioTrack and, while recording is
 * on, also encodes them to AAC and writes them into a MediaMuxer given by the caller. The
 * constructor starts the track and submits the object to RealtimeThreadManager, whose thread runs
 * run(): it waits until the queue holds a batch, then playAndRecord() drains it, sending each
 * frame to writePlay() and, when recording, to encode(). encode() and endRecord() share
 * writeOutputs(), which drains the encoder and adds the muxer track on the first format change.
 * Flags set from other threads stop, pause, mute and start or stop recording.
 */
package com.talrezo.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.SystemClock;

import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Utils;
import com.briretia.common.thread.RealtimeThreadManager;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LoudThread implements Runnable {

    private final String TAG = "LoudThread";

    /**
     * Playback rate in Hz; the encoder is also set to 8000 Hz mono, so frames go to it unchanged.
     */
    private final int SAMPLING_RATE = 8000;

    /**
     * AAC encoder bit rate in bits per second.
     */
    private final int BIT_RATE = 16000;
    private AudioTrack mAudioTrack;// 播放音频
    private DeviceInfo device;
    private boolean playloud = true;
    private boolean pauseloud = false;
    private boolean closeSpeaker = true;// audio off
    /**
     * Guards the AudioTrack so a write does not overlap play, stop or release.
     */
    private Lock lock = new ReentrantLock();
    //音频录制部分
    private boolean bRecord = false;
    private MediaCodec audioCodec;
    private MediaCodec.BufferInfo bufferInfo;
    private ByteBuffer[] codecInputBuffers;
    private ByteBuffer[] codecOutputBuffers;
    private int playType;//播放类型(判断是否是文件播放)
    /**
     * Muxer track for the AAC output; it stays -1 until the encoder reports its output format, and
     * samples are not written while it is -1.
     */
    private int audioTrackIndex = -1;
    private MediaMuxer muxer;
    /**
     * Passed to dequeue calls, which MediaCodec reads as microseconds.
     */
    private static final int CODEC_TIMEOUT = 5000;//编解码超时时间5s


    public LoudThread(DeviceInfo device, int playType) {
        this.device = device;
        this.playType = playType;
        if (mAudioTrack == null) {
            // The buffer is the smallest the platform accepts for 8 kHz mono 16-bit streaming
            // output.
            int bufsize = AudioTrack.getMinBufferSize(SAMPLING_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufsize,
                    AudioTrack.MODE_STREAM);
        }
        lock.lock();
        mAudioTrack.play();// 播放
        lock.unlock();
        // The track is already playing before the loop thread starts, so the first write can be
        // heard at once.
        RealtimeThreadManager.execute(this);
    }

    public void stopPlay() {
        this.playloud = false;
    }

    public void pause(boolean pause) {
        this.pauseloud = pause;
    }

    public void mute(boolean b) {

        Utils.log(1, TAG, "LoudThread speaker is " + (b ? "off" : "on"));
        this.closeSpeaker = b;
    }

    @Override
    public void run() {
        Utils.log(1, TAG, "LoudThread into, clear audio queue");
        // Frames queued before this thread ran are dropped, so playback starts from current audio.
        device.audioBytes.clear();
        while (playloud) {
            int num = device.audioBytes.size();
            // A batch starts only when the queue size is a multiple of 50 above 25: with 50 or 100
            // queued it plays, with 60 it sleeps 10 ms and checks again.
            if (num % 50 == 0 && num > 25) {
                Utils.log(0, TAG, "音频播放" + device.audioBytes.size());
                playAndRecord();
            } else {// 没到解码数据量，休息
                SystemClock.sleep(10);
            }
        }
        // stopRecord() finishes the encoder here only if recording is still on when playback
        // stops.
        closeAudio();
        stopRecord();
        Utils.log(1, TAG, "LoudThread out");
    }


    /**
     * Runs until the queue is empty or playback stops. While paused, it checks every 500 ms without
     * consuming.
     */
    private void playAndRecord() {
        // Counts frames consumed since the last backlog check.
        long audiotime = 0;
        while (playloud && !device.audioBytes.isEmpty()) {
            if (pauseloud) {
                SystemClock.sleep(500);
            } else {
                // poll() returns null on an empty queue, so the counter only grows when a frame
                // was taken.
                byte[] data = device.audioBytes.poll();
                if (data != null) {
                    if (!closeSpeaker) {
                        writePlay(data);
                    }
                    if (bRecord) {
                        encode(data);//录制(编码并写库封装)
                    }
                    audiotime++;
                }
                // Every 200 consumed frames, a backlog of 300 or more is discarded when playType
                // is 0, so playback catches up; with any other playType the backlog is kept.
                if (audiotime == 200) {// 丢包处理
                    int size = device.audioBytes.size();
                    if (size >= 300 && playType == 0) {
                        device.audioBytes.clear();
                        Utils.log(1, TAG,
                                "时间：" + Calendar.getInstance().getTimeInMillis() + "--size:" + size);
                    }
                    audiotime = 0;
                }
            }
        }
    }

    //音频编码压缩
    private synchronized void encode(byte[] data) {
        // Rechecked under the method lock because stopRecord(), also synchronized, may have ended
        // the encoder after the caller saw bRecord true.
        if (!bRecord) {
            return;
        }
        try {
            int mInputBufferIndex;
            mInputBufferIndex = audioCodec.dequeueInputBuffer(CODEC_TIMEOUT);
            // A negative index means no input buffer freed up within the timeout; the frame is
            // then dropped, but pending output is still drained.
            if (mInputBufferIndex >= 0) {
                ByteBuffer inputBuffer = codecInputBuffers[mInputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(data);
                // Wall-clock milliseconds times 1000 gives the microsecond timestamp MediaCodec
                // expects.
                long pts = System.currentTimeMillis() * 1000;
                audioCodec.queueInputBuffer(mInputBufferIndex, 0, data.length,
                        pts, 0);
            }
            writeOutputs();
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.getMessage());

            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
            }

            e.printStackTrace();
        }
    }

    private void writePlay(byte[] data) {

        try {
            if (null == mAudioTrack) {
                return;
            }
            lock.lock();
            // In streaming mode the write blocks until the data is queued; holding the lock keeps
            // closeAudio() from releasing the track mid-write.
            mAudioTrack.write(data, 0, data.length);
            lock.unlock();
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.toString());

            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
            }

            e.printStackTrace();
        }
    }

    private void closeAudio() {
        try {
            Utils.log(1, TAG, "closeAudio()");
            lock.lock();
            if (null != mAudioTrack) {
                mAudioTrack.stop();
                mAudioTrack.release();
                // Nulling the track makes later writePlay() calls return at once.
                mAudioTrack = null;
            }
            lock.unlock();
        } catch (Exception e) {
            Utils.log(4, TAG, "closeAudio()" + ": " + e.getMessage());
        }
    }

    private void createEncoder() {
        try {

            // AAC-LC at 8000 Hz and one channel, the same layout as the PCM frames in the playback
            // queue.
            MediaFormat encodeFormat = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);

            encodeFormat.setInteger(
                    MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);

            // 创建编码器
            audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            audioCodec.configure(encodeFormat,
                    null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioCodec.start();
            // The buffer arrays are cached here; encode() and writeOutputs() index into them with
            // the indices the codec returns.
            codecInputBuffers = audioCodec.getInputBuffers();
            codecOutputBuffers = audioCodec
                    .getOutputBuffers();
            bufferInfo = new MediaCodec.BufferInfo();
        } catch (IOException e) {
            Utils.log(4, TAG, "createEncoder()" + ":" + e.getMessage());

            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " "
                        + e.getStackTrace()[i]);
            }

            e.printStackTrace();
        }
    }

    public void startRecord(MediaMuxer muxer) {
        // The muxer is stored before the encoder starts, since writeOutputs() adds the audio track
        // to it on the first format change.
        this.muxer = muxer;
        bRecord = true;
        createEncoder();
    }

    public synchronized void stopRecord() {
        // Clearing bRecord first stops playAndRecord() from sending more frames; synchronization
        // keeps this from running in the middle of an encode().
        if (bRecord) {
            bRecord = false;
            endRecord();
        }
    }

    private void endRecord() {
        try {
            int inputBufferIndex = audioCodec.dequeueInputBuffer(CODEC_TIMEOUT);
            long pts = System.currentTimeMillis() * 1000;
            // An empty buffer with the end-of-stream flag tells the encoder no more input follows,
            // so it can flush what it holds before stop() and release().
            audioCodec.queueInputBuffer(inputBufferIndex, 0, 0, pts,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            writeOutputs();
            audioCodec.stop();
            // The muxer is neither stopped nor released here.
            audioCodec.release();

        } catch (Exception e) {
            Utils.log(4, TAG, "audioCodecRunning error!!!");

            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
            }

            e.printStackTrace();
        }
    }



    private void writeOutputs() {
        int outputBufferIndex = 0;
        // Loops until the codec reports no output ready within the timeout; each pass handles one
        // output buffer or a format change, and other status codes just loop again.
        while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
            outputBufferIndex = audioCodec.dequeueOutputBuffer(
                    bufferInfo, CODEC_TIMEOUT);
            if (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = codecOutputBuffers[outputBufferIndex];
                // Position and limit frame the valid encoded bytes, e.g. offset 0 and size 120
                // expose bytes 0 to 119.
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
                        && bufferInfo.size != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    audioCodec.releaseOutputBuffer(outputBufferIndex, false);
                } else {
                    if (audioTrackIndex != -1) {
                        // Locking on the muxer serializes this write with any other code that
                        // locks the same muxer object.
                        synchronized (muxer) {
                            muxer.writeSampleData(audioTrackIndex, codecOutputBuffers[outputBufferIndex], bufferInfo);
                        }
                    } else {
                        Utils.log(1, TAG, "writeOutputs audioTrackIndex:" + audioTrackIndex);
                    }
                    audioCodec.releaseOutputBuffer(outputBufferIndex, false);
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = audioCodec.getOutputFormat();
                // The codec's output format carries the AAC setup, so the track is added and the
                // muxer started before any sample is written.
                audioTrackIndex = muxer.addTrack(format);
                muxer.start();
                Utils.log(1, TAG, "writeOutputs---INFO_OUTPUT_FORMAT_CHANGED " + format);
            }
        }
    }
}
