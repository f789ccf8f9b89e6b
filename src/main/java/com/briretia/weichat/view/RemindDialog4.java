/*
 * Wraps a plain Dialog rather than extending one, so callers reach it only through setTitle,
 * showAllButton, show and dismiss. Both buttons hand the trimmed text to the listener, with a flag
 * for which button was pressed.
 */
package com.briretia.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briretia.weichat.R;

/**
 * Asks for one short text (a device's verify code): the listener gets the text and whether it was
 * confirmed; the cancel button shows only after showAllButton.
 */
public class RemindDialog4 {
    public interface OnRemindDialogClickListener {
        void remindDialogClick(String code, boolean isConfirm);
    }

    /**
     * The content is set in the constructor, so setTitle and showAllButton work on the views
     * before show is called.
     */
    private final Dialog dialog;
    private OnRemindDialogClickListener listener;

    public RemindDialog4(Context context, String hint) {
        dialog = new Dialog(context, R.style.mydialog);
        dialog.setContentView(R.layout.dialog_remind4);
        EditText code = dialog.findViewById(R.id.et_remind_code);
        code.setHint(hint);
        // Neither button dismisses the dialog, so the listener has to call dismiss. A confirm with
        // nothing typed passes an empty string.
        dialog.findViewById(R.id.btn_remind_confirm).setOnClickListener(v -> {
            if (listener != null) {
                listener.remindDialogClick(code.getText().toString().trim(), true);
            }
        });
        dialog.findViewById(R.id.btn_remind_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.remindDialogClick(code.getText().toString().trim(), false);
            }
        });
    }

    public void setTitle(String title) {
        ((TextView) dialog.findViewById(R.id.tv_remind_title)).setText(title);
    }

    public void showAllButton() {
        dialog.findViewById(R.id.btn_remind_cancel).setVisibility(View.VISIBLE);
    }

    public void setOnRemindDialogClickListener(OnRemindDialogClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
