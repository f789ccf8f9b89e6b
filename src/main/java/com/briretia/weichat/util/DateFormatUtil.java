/*
 * Formats a millisecond time as a 14-digit yyyyMMddHHmmss stamp in the device's time zone, making
 * a new formatter on each call.
 */
package com.briretia.weichat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera's time stamps: an alarm clip is named by its time as yyyyMMddHHmmss, as the camera
 * names it in the clip it sends.
 */
public class DateFormatUtil {
    public static String getFormatDate(long ms) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(ms));
    }
}
