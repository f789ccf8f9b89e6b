package com.briretia.weichat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times, milliseconds since the epoch, as text.
 */
public class DateUtils {
    /** Date and minute of a millisecond string, e.g. "2026-12-15 18:00". */
    public static String timeS(String ms) {
        long time;
        try {
            time = Long.parseLong(ms.trim());
        } catch (RuntimeException e) {
            time = 0;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
