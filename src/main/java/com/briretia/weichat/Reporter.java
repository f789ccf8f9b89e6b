package com.briretia.weichat;

import android.util.Log;

/**
 * Reports a fault the app caught and went on from.
 */
public class Reporter {
    public static void post(String msg, Throwable e) {
        Log.e("Reporter", msg, e);
    }
}
