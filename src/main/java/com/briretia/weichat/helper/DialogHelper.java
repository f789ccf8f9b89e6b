package com.briretia.weichat.helper;

import android.app.Activity;

import com.briretia.weichat.view.LoadingDialog;

/**
 * One progress dialog at a time, shown over an activity while it waits.
 */
public class DialogHelper {
    private static LoadingDialog progressDialog;

    public static void showDefaulteMessageProgressDialog(Activity activity) {
        dismissProgressDialog();
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
