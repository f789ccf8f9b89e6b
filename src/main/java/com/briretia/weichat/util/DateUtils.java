package com.briretia.weichat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the backend's times, milliseconds since the epoch, as text.
 */
public class DateUtils {
    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    private static long parse(String ms) {
        try {
            return Long.parseLong(ms.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 月-日, e.g. "12月15日". */
    public static String times_m_d(long ms) {
        return format("MM月dd日", ms);
    }

    /** 月-日 时:分, e.g. "12月15日 18:00". */
    public static String times_m_d_h_s(long ms) {
        return format("MM月dd日 HH:mm", ms);
    }

    /** Full date and time of a millisecond string, e.g. "2026-12-15 18:00:00". */
    public static String timeSs(String ms) {
        return format("yyyy-MM-dd HH:mm:ss", parse(ms));
    }

    /** Date and minute of a millisecond string, e.g. "2026-12-15 18:00". */
    public static String timeS(String ms) {
        return format("yyyy-MM-dd HH:mm", parse(ms));
    }

    /** Year and month of a millisecond string, e.g. "2026年12月". */
    public static String times_y_m(String ms) {
        return format("yyyy年MM月", parse(ms));
    }
}
