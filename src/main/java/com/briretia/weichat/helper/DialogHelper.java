package com.briretia.weichat.helper;

import android.app.Activity;

import com.briretia.weichat.view.LoadingDialog;
import com.briretia.weichat.view.VerifyDialog;

/**
 * The app's progress dialog (one at a time) and its text-asking dialog.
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

    public static VerifyDialog verify(Activity activity, String title, String hint, VerifyDialog.VerifyClickListener listener) {
        VerifyDialog dialog = new VerifyDialog(activity);
        dialog.setVerifyClickListener(title, hint, listener);
        dialog.show();
        return dialog;
    }
}
