package com.briretia.weichat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.briretia.weichat.R;

/**
 * Asks for the reason of a join request and sends it.
 */
public class VerifyDialog {
    public interface VerifyClickListener {
        void cancel();

        void send(String content);
    }

    private final Context context;
    private AlertDialog dialog;

    public VerifyDialog(Context context) {
        this.context = context;
    }

    public void setVerifyClickListener(String hint, VerifyClickListener listener) {
        EditText input = new EditText(context);
        input.setHint(hint);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.group_verify)
                .setView(input)
                .setNegativeButton(R.string.cancel, (d, w) -> listener.cancel())
                .setPositiveButton(R.string.send, (d, w) -> listener.send(input.getText().toString()))
                .create();
    }

    public void show() {
        dialog.show();
    }
}
