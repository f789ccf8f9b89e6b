/*
 * Converts between the chat's second-based times, the clock and display text, making a new
 * formatter on each call.
 */
package com.briretia.weichat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.content.Context;
import java.util.Calendar;

/**
 * Times as the chat uses them: seconds since the epoch.
 */
public class TimeUtils {
    public static long sk_time_current_time() {
        // Whole seconds, with the fraction cut off.
        return System.currentTimeMillis() / 1000;
    }

    /** A time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String s_long_2_str(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** Now, as a time stamp text for logs. */
    public static String sk_time_current_time01() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(new Date());
    }

    /**
     * A send time (seconds) as text: the hour today, "昨天" yesterday, the date before that.
     */
    public static String getFriendlyTimeDesc(Context context, long timeSend) {
        // Zero or a negative value means no time and shows as nothing.
        if (timeSend <= 0) {
            return "";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeSend * 1000);
        Calendar today = Calendar.getInstance();
        // today is set to midnight at the start of the current day, in the device's time zone.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long diff = today.getTimeInMillis() - then.getTimeInMillis();
        // Any time from midnight on, including future times, shows as the hour; a time 8 hours
        // before midnight gives a diff of 8 h and shows 昨天.
        if (diff <= 0) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(then.getTime());
        } else if (diff <= 24L * 3600 * 1000) {
            return "昨天";
        }
        // A time more than a full day before midnight, such as 30 hours before, shows the full
        // date.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(then.getTime());
    }
}
