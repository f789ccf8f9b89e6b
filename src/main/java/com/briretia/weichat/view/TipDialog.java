package com.briretia.weichat.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A note with one confirm button.
 */
public class TipDialog {
    public interface ConfirmOnClickListener {
        void confirm();
    }

    private final Context context;
    private String tip;
    private ConfirmOnClickListener listener;

    public TipDialog(Context context) {
        this.context = context;
    }

    public void setmConfirmOnClickListener(String tip, ConfirmOnClickListener listener) {
        this.tip = tip;
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(tip)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.confirm();
                    }
                })
                .show();
    }
}
