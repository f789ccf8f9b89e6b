package com.briretia.weichat.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts on the given context, with the app's messages for failed requests.
 */
public class ToastUtil {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showErrorData(Context context) {
        showToast(context, "数据异常");
    }

    public static void showNetError(Context context) {
        showToast(context, "网络异常，请检查网络");
    }

    public static void showErrorNet(Context context) {
        showNetError(context);
    }
}
