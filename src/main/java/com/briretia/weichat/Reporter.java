package com.briretia.weichat;

import android.util.Log;

/**
 * Reports faults that the user can do nothing about to the log.
 */
public class Reporter {
    private static final String TAG = "Reporter";

    public static void post(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    /** For a branch the code believes cannot be taken. */
    public static void unreachable() {
        Log.e(TAG, "unreachable", new IllegalStateException("unreachable"));
    }
}
