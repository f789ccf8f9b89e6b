package me.lake.librestreaming.bean;

import android.media.MediaCodec;

public class Frame {
    private int frame_type;
    private MediaCodec.BufferInfo frameHeader = new MediaCodec.BufferInfo();
    private byte[] frameBuffer;

    /**
     * Keeps only frameType and the bytes array by reference. length, x and y are not stored, and
     * frameHeader remains a fresh BufferInfo.
     */
    public Frame(int frameType, byte[] bytes, int length, long x, int y) {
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
