package com.briretia.weichat.util;

import android.content.Context;
import android.widget.Toast;

import com.briretia.weichat.R;

/**
 * Short toasts: a text, a string resource, or the common network and data errors.
 */
public class ToastUtil {
    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showNetError(Context ctx) {
        showToast(ctx, R.string.net_exception);
    }

    public static void showErrorNet(Context ctx) {
        showToast(ctx, R.string.net_exception);
    }

    public static void showErrorData(Context ctx) {
        showToast(ctx, R.string.data_exception);
    }
}
