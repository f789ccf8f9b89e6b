/*
 * Keeps at most one dialog in a static slot. Each show method first dismisses whatever is there
 * and then stores its own dialog, and dismissProgressDialog closes and clears it. verify leaves
 * the slot alone.
 */
package com.briretia.weichat.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import com.briretia.weichat.view.LoadingDialog;
import com.briretia.weichat.view.VerifyDialog;
import android.view.View;
import android.widget.Button;

/**
 * The one progress dialog the app shows while it waits for the backend, or a notice with one
 * button in its place (dismissed the same way).
 */
public class DialogHelper {
    private static Dialog mProgressDialog;

    public static void showDefaulteMessageProgressDialog(Activity activity) {
        showMessageProgressDialog(activity, "加载中…");
    }

    public static void showMessageProgressDialog(Activity activity, String message) {
        // Dismissal comes before the check, so even a finishing activity still closes the old
        // dialog.
        dismissProgressDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // Touches outside are ignored, but the back key can still cancel it, because dialogs are
        // cancelable by default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mProgressDialog = dialog;
    }

    /** A notice with a title, a text and one button, which hands its tap to the listener. */
    public static void showSingleTextDialog(Activity activity, String title, String message,
                                            View.OnClickListener listener, boolean cancelable) {
        dismissProgressDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).setCancelable(cancelable).create();
        dialog.show();
        // getButton returns the button only after show(). Setting its listener directly replaces
        // the dialog's own handler, so a tap no longer closes the dialog and the listener has to
        // dismiss it.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(listener);
        mProgressDialog = dialog;
    }

    public static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (RuntimeException ignored) {
                // its screen has gone
            }
            // Cleared even when dismiss threw, so the next call does not try the dead dialog
            // again.
            mProgressDialog = null;
        }
    }

    public static VerifyDialog verify(Activity activity, String title, String hint, VerifyDialog.VerifyClickListener listener) {
        VerifyDialog dialog = new VerifyDialog(activity);
        dialog.setVerifyClickListener(title, hint, listener);
        // Not stored in the slot; the caller gets it back and dismisses it.
        dialog.show();
        return dialog;
    }
}
