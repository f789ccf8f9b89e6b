/*
 * Captures microphone audio at 8 kHz mono 16-bit and sends it, one 320-byte frame at a time, to
 * the connection named by index through NetCore.NMTalkData. startRecord() opens the AudioRecord,
 * proves it with a test read and starts run() on RealtimeThreadManager; run() reads and sends
 * frames until isRecording is cleared, a read comes back short or a send fails. The lock keeps
 * stopRecord() from releasing the recorder while run() is reading. startTalking() and
 * stopTalking() gate sending only, while capture keeps running.
 */
package com.talrezo.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.briretia.common.thread.RealtimeThreadManager;
import com.ndk.api.NetCore;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TalkMic implements Runnable {
    private static final int samp_rate = 8000;
    /**
     * 320 bytes is 160 16-bit samples, or 20 ms at 8000 Hz, which matches the 20 ms sleep in
     * run().
     */
    private static final int framesize = 320;
    private AudioRecord mAudioRecord;
    private boolean bStart = false;
    private boolean isRecording = false;
    /**
     * Starts true, so frames are sent as soon as capture begins.
     */
    private boolean isTalking = true;
    private byte[] audioData = new byte[framesize];
    private byte[] cleanData = new byte[framesize];
    private String TAG = "TalkMic";
    private int index;
    private Lock lock;

    public TalkMic(int index) {
        this.index = index;
        lock = new ReentrantLock();
    }

    /**
     * Starts microphone capture and the sending thread.
     *
     * @return true if recording started
     */
    public boolean startRecord() {
        try {
            if (mAudioRecord == null) {
                int bufsize = AudioRecord.getMinBufferSize(samp_rate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);

                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, samp_rate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufsize);

            }
            mAudioRecord.startRecording();
            // This test read uses up one frame that is never sent; a result of zero or less means
            // the microphone gave no data, so the recorder is released and false returned.
            int bytes = mAudioRecord.read(audioData, 0,
                    audioData.length);
            Log.d(TAG, "startRecord() bytes = " + bytes);
            if (bytes <= 0) {
                mAudioRecord.release();
                mAudioRecord = null;
                return false;
            }
            int recordState = mAudioRecord.getRecordingState();
            Log.d(TAG, "start() recordingState = " + recordState);
            if (recordState != AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.release();
                mAudioRecord = null;
                return false;
            }
            isRecording = true;
            bStart = true;
            RealtimeThreadManager.execute(this);
        } catch (Exception e) {
            Log.d(TAG, "startRecord() error");
            isRecording = false;
            bStart = false;
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            return false;
        }
        return true;
    }

    public void stopRecord() {
        if (mAudioRecord != null) {
            // Clearing isRecording ends run() at its next check; releasing under the lock waits
            // for any read in progress.
            this.isRecording = false;
            bStart = false;
            lock.lock();
            mAudioRecord.release();
            mAudioRecord = null;
            lock.unlock();
        }
    }

    public void startTalking() {
        this.isTalking = true;
    }

    public void stopTalking() {
        this.isTalking = false;
    }

    @Override
    public void run() {
        while (this.isRecording) {
            SystemClock.sleep(20);
            int bytes = framesize;
            lock.lock();
            if (mAudioRecord != null) {
                bytes = mAudioRecord.read(audioData, 0,
                        audioData.length);
                // A short or failed read ends the thread and clears bStart, so isStarted() reports
                // the stop.
                if (bytes != framesize) {
                    bStart = false;
                    lock.unlock();
                    break;
                }
            } else {
                lock.unlock();
                // With the recorder released, the loop only spins until it reads isRecording,
                // which stopRecord() has already set false.
                continue;
            }
            lock.unlock();
            // A negative send result disconnects this index and ends the loop; while not talking,
            // frames are read and dropped.
            if (isTalking && NetCore.NMTalkData(index, 2308, audioData, framesize) < 0) {
                Log.d(TAG, "send talk cmd wrong");
                NetCore.NMDisConnect(index);
                bStart = false;
                break;
            }
        }
    }

    public boolean isStarted() {
        return bStart;
    }
}
