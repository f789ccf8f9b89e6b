package com.briretia.weichat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps from the backend as text.
 */
public class DateUtils {
    /**
     * A time stamp (seconds, or milliseconds when it has 13 digits) as "yyyy-MM-dd HH:mm"; other
     * text is returned as it is.
     */
    public static String timeS(String time) {
        try {
            long value = Long.parseLong(time.trim());
            if (time.trim().length() < 13) {
                value *= 1000;
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(value));
        } catch (NumberFormatException | NullPointerException e) {
            return time;
        }
    }
}
