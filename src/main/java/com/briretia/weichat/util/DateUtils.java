/*
 * Turns times into display text with fixed patterns. Inputs given as millisecond strings go
 * through parse, which turns unreadable text into 0, so they show the start of the epoch instead
 * of failing. timeS instead guesses the unit from the digit count and returns the input unchanged
 * when it is not a number.
 */
package com.briretia.weichat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the backend's times, milliseconds since the epoch, as text.
 */
public class DateUtils {
    /**
     * Each call makes its own formatter, so calls from several threads share no state.
     */
    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    private static long parse(String ms) {
        try {
            // The text is trimmed first, so surrounding spaces are accepted; null or non-numeric
            // text throws here and becomes 0.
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

    /**
     * A time stamp (seconds, or milliseconds when it has 13 digits) as "yyyy-MM-dd HH:mm"; other
     * text is returned as it is.
     */
    public static String timeS(String time) {
        try {
            long value = Long.parseLong(time.trim());
            // Fewer than 13 characters means seconds, so a 10-digit stamp is multiplied by 1000; a
            // leading minus sign counts toward the length.
            if (time.trim().length() < 13) {
                value *= 1000;
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(value));
        } catch (NumberFormatException | NullPointerException e) {
            // Null input comes back as null.
            return time;
        }
    }

    /** Year and month of a millisecond string, e.g. "2026年12月". */
    public static String times_y_m(String ms) {
        return format("yyyy年MM月", parse(ms));
    }
}
