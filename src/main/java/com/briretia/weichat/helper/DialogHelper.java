package com.briretia.weichat.helper;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one progress dialog the app shows while it waits for the backend.
 */
public class DialogHelper {
    private static ProgressDialog mProgressDialog;

    public static void showDefaulteMessageProgressDialog(Activity activity) {
        showMessageProgressDialog(activity, "加载中…");
    }

    public static void showMessageProgressDialog(Activity activity, String message) {
        dismissProgressDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (RuntimeException ignored) {
                // its screen has gone
            }
            mProgressDialog = null;
        }
    }
}
