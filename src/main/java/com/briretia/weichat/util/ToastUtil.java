/*
 * Shows short toasts; every variant ends in the String overload.
 */
package com.briretia.weichat.util;

import android.content.Context;
import android.widget.Toast;

import com.briretia.weichat.R;

/**
 * Toasts on a given context: a text, a string resource, or the network and data error notes.
 */
public class ToastUtil {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        // The resource id is resolved against the given context.
        showToast(context, context.getString(resId));
    }

    public static void showNetError(Context context) {
        showToast(context, R.string.net_exception);
    }

    /**
     * Shows the same text as showNetError.
     */
    public static void showErrorNet(Context context) {
        showToast(context, R.string.net_exception);
    }

    public static void showErrorData(Context context) {
        showToast(context, R.string.data_exception);
    }
}
