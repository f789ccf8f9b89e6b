package com.briretia.weichat;

import android.util.Log;

/**
 * Reports a caught failure: it is logged with its message.
 */
public class Reporter {
    public static void post(String msg, Throwable t) {
        Log.e("Reporter", msg, t);
    }
}
