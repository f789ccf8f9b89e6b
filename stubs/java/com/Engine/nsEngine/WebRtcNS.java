/*
 * Stand-in for the native WebRTC noise suppressor (com.Engine.nsEngine), which can't be had here:
 * it hands the audio on unchanged.
 */
package com.Engine.nsEngine;

public class WebRtcNS {
    public static WebRtcNS getWebRtcNS() {
        return new WebRtcNS();
    }

    public int NoiseReductionCreate(int sampleRate) {
        return 0;
    }

    public void NoiseReductionDestroy() {
    }

    public void NoiseReductionProcess(byte[] in, int len, byte[] out) {
        System.arraycopy(in, 0, out, 0, Math.min(len, out.length));
    }
}
