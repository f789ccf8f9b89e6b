package com.briretia.weichat;

import android.util.Log;

/**
 * Logs what should not happen, so it can be found.
 */
public class Reporter {
    public static void post(String msg, Throwable t) {
        Log.e("Reporter", msg, t);
    }

    public static void unreachable() {
        Log.e("Reporter", "unreachable", new IllegalStateException());
    }
}
