package com.briretia.weichat.util;

/**
 * The chat clock: seconds since the epoch.
 */
public class TimeUtils {
    public static double sk_time_current_time() {
        return System.currentTimeMillis() / 1000.0;
    }
}
