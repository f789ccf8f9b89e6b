/*
 * Captures mono 16-bit PCM at 44.1 kHz from the voice-communication source and encodes it to
 * AAC-LC with MediaCodec. Each encoded frame gets an ADTS header and goes to the
 * RESH264DataCollector as an audio packet. The constructor builds the recorder. startRecord starts
 * the encoder, checks the recorder with a test read and then schedules run on
 * RealtimeThreadManager. run loops while isRecording, and stopRecord clears that flag and releases
 * the codec and the recorder, taking the lock that run uses for its recorder check.
 */
package me.lake.librestreaming.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import com.briretia.common.thread.RealtimeThreadManager;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import me.lake.librestreaming.ecode.AudioCodeEncode;
import me.lake.librestreaming.h264.RESH264Data;
import me.lake.librestreaming.h264.RESH264DataCollector;

public class TalkMic implements Runnable {
    private MediaCodec mMediaCodec;
    private boolean bStart = false;
    private int mBufferSizeInBytes;
    private boolean isRecording = false;
    public static final String MIMETYPE_AUDIO_AAC = "audio/mp4a-latm";
    private AudioRecord mAudioRecord;
    private static final int CHANNEL_COUNT = 1;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private byte[] resultData;
    private byte[] audioData;
    private static final int framesize = 372;
    private static final int BIT_RATE = 96000;
    private static final int samp_rate = 44100;
    public boolean isEliminate;
    private boolean isTalking = true;
    private String TAG;
    private Lock lock;
    private RESH264DataCollector dataCollecter;

    public RESH264DataCollector getDataCollecter() {
        return dataCollecter;
    }

    public void setDataCollecter(RESH264DataCollector dataCollecter) {
        this.dataCollecter = dataCollecter;
    }

    private int index;

    private long startTime = 0;
    private AudioCodeEncode audioCodeEncode;

    /**
     * The read buffers take the recorder's minimum size. The session id read here replaces the -1
     * initializer, because instance field initializers run before the constructor body.
     */
    public TalkMic(boolean isEliminate) {
        this.isEliminate = isEliminate;
        TAG = "TalkMic";
        lock = new ReentrantLock();
        mBufferSizeInBytes = AudioRecord.getMinBufferSize(samp_rate,
                CHANNEL_CONFIG,
                AUDIO_FORMAT);
        mAudioRecord = new AudioRecord(
                AUDIO_SOURCE,
                samp_rate,
                CHANNEL_CONFIG,
                AUDIO_FORMAT,
                mBufferSizeInBytes);
        audioData = new byte[mBufferSizeInBytes];
        resultData = new byte[mBufferSizeInBytes];
        audioSessionId = mAudioRecord.getAudioSessionId();

    }

    /**
     * Throws if no AAC encoder exists. Returns false and releases the recorder when the probe read
     * yields no bytes or the recorder is not recording, and returns true only once the capture
     * loop is scheduled.
     */
    public boolean startRecord() {

        //MediaCodecInfo
        MediaCodecInfo mediaCodecInfo = CodecUtils.selectCodec(MIMETYPE_AUDIO_AAC);
        if (mediaCodecInfo == null) {
            throw new RuntimeException(MIMETYPE_AUDIO_AAC + " encoder is not available");
        }

        Log.i(TAG, "createMediaCodec: mediaCodecInfo " + mediaCodecInfo.getName());
        //MediaFormat
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(
                MIMETYPE_AUDIO_AAC,
                samp_rate,
                CHANNEL_COUNT);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        // Twice the read size, so a full buffer from one read always fits one codec input.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mBufferSizeInBytes * 2);
        //MediaCodec
        try {
            mMediaCodec = MediaCodec.createEncoderByType(MIMETYPE_AUDIO_AAC);
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
            mAudioRecord.startRecording();
            // This probe buffer only proves the recorder delivers data; its samples are never
            // encoded.
            int bytes = mAudioRecord.read(audioData, 0, mBufferSizeInBytes);
            Log.e(TAG, "startRecord()1 bytes = " + bytes);
            if (bytes <= 0) {
                mAudioRecord.release();
                mAudioRecord = null;
                return false;
            }
            int audioRecordState = mAudioRecord.getRecordingState();
            if (audioRecordState != AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.release();
                mAudioRecord = null;
                return false;
            }
            // Both flags must be set before scheduling, or run would see isRecording false and
            // exit at once.
            isRecording = true;
            bStart = true;
            RealtimeThreadManager.execute(this);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startRecord()1 error " + e.getMessage());
            isRecording = false;
            bStart = false;
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            return false;
        }
    }

    public void stopRecord() {

        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
        }

        if (mAudioRecord != null) {
            isRecording = false;
            bStart = false;
            lock.lock();
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
            lock.unlock();
        }
    }

    public boolean isStarted() {
        return bStart;
    }

    private int audioSessionId = -1;

    public int getAudioSessionId() {
        return audioSessionId;
    }

    /**
     * While set, run skips reading and encoding, so capture pauses but the loop keeps spinning.
     */
    private boolean isOnphon = false;

    public void setOnphon(boolean onphon) {
        isOnphon = onphon;
    }

    @Override
    public void run() {
        int readLength;
        final byte[] temp = new byte[mBufferSizeInBytes];


        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
        ByteBuffer inputBuffer;
        ByteBuffer outputBuffer;


        while (isRecording) {
            // The lock covers only the null check, against stopRecord releasing the recorder at
            // the same moment.
            lock.lock();
            if (mAudioRecord != null) {
                lock.unlock();
                readLength = -1;
                try {
                    if (isOnphon) {
                        Log.e("TTTT0", isOnphon + "");
                        continue;
                    }
                    readLength = mAudioRecord.read(temp, 0, mBufferSizeInBytes);
                    Log.e("TTTT1", readLength + "  " + isOnphon);
                    if (readLength <= 0) {
                        Log.w(TAG, "read audio buffer error:" + readLength);
                        continue;
                    }
                    // A timeout of -1 blocks until the codec frees an input buffer.
                    int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);


                    if (inputBufferIndex >= 0) {

                        inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        // The whole temp array is copied, but only readLength bytes are queued, so
                        // a short read encodes just the fresh samples; the presentation time is 0.
                        inputBuffer.put(temp);
                        inputBuffer.limit(temp.length);
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, readLength, 0, 0);
                    }
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                    // A timeout of 0 drains only frames already finished; later output is
                    // collected on a following pass.
                    int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    while (outputBufferIndex >= 0) {

                        outputBuffer = outputBuffers[outputBufferIndex];
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        // Seven header bytes precede the payload, and the length given to the
                        // header includes them: a 364-byte frame gives 371.
                        byte[] ad = new byte[bufferInfo.size + 7];
                        addADTStoPacket(ad, ad.length);
                        outputBuffer.get(ad, 7, bufferInfo.size);
                        outputBuffer.position(bufferInfo.offset);
                        RESH264Data packet = new RESH264Data();
                        packet.byteBuffer = ad;
                        packet.droppable = true;
                        packet.size = ad.length;
                        // Wall-clock milliseconds cut to int serve as the timestamp.
                        packet.dts = (int) System.currentTimeMillis();
                        // 8: audio packet type
                        packet.dataType = 8;
                        dataCollecter.collect(packet, 8);
                        // Each output buffer goes back to the codec after copying, or the codec
                        // would run out of output slots.
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    }


                } catch (Exception e) {
                    // Read and codec errors, such as calls made after stopRecord released them,
                    // are only logged; the loop then checks isRecording again.
                    Log.i(TAG, "released");
                }
            } else {
                lock.unlock();
            }
        }
    }

    /**
     * Writes a 7-byte ADTS header: sync word with no CRC, AAC-LC profile, 44.1 kHz index, mono, a
     * 13-bit total frame length and buffer fullness 0x7FF. For 371 bytes: byte 3 is 0x40, byte 4
     * is 371&0x7FF>>3 = 46 (0x2E) and byte 5 is (3<<5)+0x1F = 0x7F.
     */
    private void addADTStoPacket(byte[] packet, int packetLen) {
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) 0x50;
        // 0x40 carries the low channel-config bits; the top 2 of the 13 length bits are added to
        // it.
        packet[3] = (byte) (0x40 + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
