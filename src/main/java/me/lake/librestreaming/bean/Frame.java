package me.lake.librestreaming.bean;

import android.media.MediaCodec;

public class Frame {
    private int frame_type;
    private MediaCodec.BufferInfo frameHeader = new MediaCodec.BufferInfo();
    private byte[] frameBuffer;

    /**
     * Keeps frameType and the bytes array by reference; length, the time x and the flags y go
     * into frameHeader (offset 0), whose flags the player waits for.
     */
    public Frame(int frameType, byte[] bytes, int length, long x, int y) {
        frameHeader.set(0, length, x, y);
        setFrameBuffer(bytes);
        setFrame_type(frameType);

    }

    public MediaCodec.BufferInfo getFrameHeader() {
        return frameHeader;
    }

    public byte[] getFrameBuffer() {
        return frameBuffer;
    }

    public void setFrameBuffer(byte[] frameBuffer) {
        this.frameBuffer = frameBuffer;
    }

    public int getFrame_type() {
        return frame_type;
    }

    public void setFrame_type(int frame_type) {
        this.frame_type = frame_type;
    }

}
