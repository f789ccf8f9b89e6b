/*
 * Formats a remaining time in milliseconds as days plus an hh:mm:ss clock.
 */
package com.briretia.weichat.util;

/**
 * The time left of a countdown as text.
 */
public class MyCountDown {
    /** e.g. 90061000 ms gives "1天01:01:01"; under a day, just "01:01:01". */
    public static String getGapTime(long ms) {
        // Milliseconds below a whole second are dropped, so 1999 ms shows as 00:00:01.
        long seconds = ms / 1000;
        long days = seconds / 86400;
        String clock = String.format("%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days > 0 ? days + "天" + clock : clock;
    }
}
