/*
 * Stand-in for the camera library's log helper (com.cjt2325.cameralibrary), which no registry
 * serves: hands on to android.util.Log.
 */
package com.cjt2325.cameralibrary.util;

public class LogUtil {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String msg) {
        android.util.Log.e("CJT", String.valueOf(msg));
    }
}
