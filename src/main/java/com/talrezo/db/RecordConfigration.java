/*
 * Tracks the stream's codec type from the frames it is given.
 */
package com.talrezo.db;

/**
 * The stream's codec, read from the config header of each key frame: 1 for H.264 (the player's
 * choice until one is seen), 2 for H.265 (its NAL header types 32..34 are VPS/SPS/PPS).
 */
public class RecordConfigration {
    private int type = 1;

    public int getType() {
        return type;
    }

    public void getRecordConfigration(byte[] frame) {
        // Only the first four-byte start code counts; when there is none, type keeps its last
        // value.
        for (int i = 0; i + 4 < frame.length; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 0 && frame[i + 3] == 1) {
                // e.g. 0x40 gives 32, so type 2.
                int h265 = (frame[i + 4] >> 1) & 0x3f;
                type = h265 >= 32 && h265 <= 34 ? 2 : 1;
                return;
            }
        }
    }
}
