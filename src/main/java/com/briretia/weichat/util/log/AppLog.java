package com.briretia.weichat.util.log;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class AppLog {
    private static final String TAG = "weichat";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
