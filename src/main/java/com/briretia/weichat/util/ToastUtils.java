/*
 * Shows a short toast through the application context, so it works where no activity is at hand.
 */
package com.briretia.weichat.util;

import android.widget.Toast;

import com.briretia.weichat.MyApplication;

/**
 * Toasts that need no context: they show on the application's.
 */
public class ToastUtils {
    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
