/*
 * Part of the stand-in for the streaming library's push client: the audio session the pushed sound
 * is captured in (the far end's sound is played in it, for echo cancelling).
 */
package me.lake.librestreaming.client;

public class RESClient {
    private final int audioSessionId;

    public RESClient(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }
}
