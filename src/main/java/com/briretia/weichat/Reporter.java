/*
 * Writes failures to the Android error log under the tag "Reporter"; unreachable logs a new
 * exception so the log shows the caller's stack trace.
 */
package com.briretia.weichat;

import android.util.Log;

/**
 * Logs an unexpected failure with what was being done.
 */
public class Reporter {
    public static void post(String message, Throwable t) {
        Log.e("Reporter", message, t);
    }

    public static void post(String message) {
        Log.e("Reporter", message);
    }

    public static void unreachable() {
        Log.e("Reporter", "unreachable", new IllegalStateException());
    }
}
