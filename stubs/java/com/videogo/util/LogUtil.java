/*
 * Stand-in for the EZ Open SDK's log helper (com.videogo), which can't be had here.
 */
package com.videogo.util;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
