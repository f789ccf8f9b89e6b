package com.briretia.weichat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times given as milliseconds in a string; a string that is not a number gives "".
 */
public class DateUtils {
    private static String format(String millis, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(millis.trim())));
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    public static String timeS(String millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    public static String times_y_m(String millis) {
        return format(millis, "yyyy年MM月");
    }
}
