/*
 * Stand-in for the camera library's log helper (com.cjt2325.cameralibrary), which no registry serves.
 */
package com.cjt2325.cameralibrary.util;

import android.util.Log;

public class LogUtil {
    public static void e(String msg) {
        Log.e("CJT", String.valueOf(msg));
    }
}
