package com.briretia.weichat.helper;

import android.app.Activity;
import android.app.Dialog;

import com.briretia.weichat.R;

/**
 * The app's one progress dialog: shown over the screen that waits, dismissed when the wait ends.
 */
public class DialogHelper {
    private static Dialog mProgressDialog;

    public static void showDefaulteMessageProgressDialog(Activity activity) {
        dismissProgressDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mProgressDialog = new Dialog(activity);
        mProgressDialog.setContentView(R.layout.dialog_loading);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (RuntimeException e) {
                // its window is already gone with its activity
            }
            mProgressDialog = null;
        }
    }
}
