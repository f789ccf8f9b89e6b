package com.briretia.weichat.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast shown with the given context.
 */
public class ToastUtil {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
