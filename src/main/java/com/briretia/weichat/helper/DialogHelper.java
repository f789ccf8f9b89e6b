package com.briretia.weichat.helper;

import android.app.Activity;
import android.app.ProgressDialog;

import com.briretia.weichat.R;

/**
 * The one progress dialog shown while a request runs.
 */
public class DialogHelper {
    private static ProgressDialog progressDialog;

    public static void showDefaulteMessageProgressDialog(Activity activity) {
        dismissProgressDialog();
        if (activity.isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // its window has gone with its activity
            }
        }
        progressDialog = null;
    }
}
