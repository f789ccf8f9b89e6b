package com.briretia.weichat.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import com.briretia.weichat.view.LoadingDialog;
import com.briretia.weichat.view.VerifyDialog;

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

    public static VerifyDialog verify(Activity activity, String title, String hint, VerifyDialog.VerifyClickListener listener) {
        VerifyDialog dialog = new VerifyDialog(activity);
        dialog.setVerifyClickListener(title, hint, listener);
        dialog.show();
        return dialog;
    }
}
