/*
 * Writes a debug-level message under the TanX log tag.
 */
package com.briretia.weichat.util;

import android.util.Log;

/**
 * Debug log.
 */
public class TanX {
    public static void Log(String msg) {
        Log.d("TanX", msg);
    }
}
