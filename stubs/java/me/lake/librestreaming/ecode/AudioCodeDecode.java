/*
 * Stand-in for the streaming library's AAC decoder (a renderer, which can't be had here): it hands
 * each packet to the track as it was fed.
 */
package me.lake.librestreaming.ecode;

import android.media.AudioTrack;

public class AudioCodeDecode {
    private boolean configured;

    public void configured() {
        configured = true;
    }

    public void decode(byte[] data, int len, AudioTrack track) {
        if (configured && track != null) {
            track.write(data, 0, len);
        }
    }

    public void stop() {
        configured = false;
    }
}
