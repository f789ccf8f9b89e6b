package com.briretia.weichat.util.log;

import android.util.Log;

/**
 * Logs under a tag.
 */
public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
