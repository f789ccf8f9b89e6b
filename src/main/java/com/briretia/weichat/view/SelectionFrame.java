package com.briretia.weichat.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A question with a cancel and a confirm button.
 */
public class SelectionFrame {
    public interface OnSelectionFrameClickListener {
        void cancelClick();

        void confirmClick();
    }

    private final Context context;
    private AlertDialog dialog;

    public SelectionFrame(Context context) {
        this.context = context;
    }

    public void setSomething(String title, String message, String cancel, String confirm, OnSelectionFrameClickListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancel, (d, w) -> listener.cancelClick())
                .setPositiveButton(confirm, (d, w) -> listener.confirmClick())
                .create();
    }

    public void show() {
        dialog.show();
    }
}
