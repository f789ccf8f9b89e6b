package com.briretia.weichat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the chat uses them: seconds since the epoch.
 */
public class TimeUtils {
    public static long sk_time_current_time() {
        return System.currentTimeMillis() / 1000;
    }

    /** A time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String s_long_2_str(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
