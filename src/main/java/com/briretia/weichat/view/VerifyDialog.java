/*
 * setVerifyClickListener stores the title, hint and listener, and they are applied when the dialog
 * is first created, so one of the two overloads must run before show. Cancel dismisses and calls
 * cancel. Send dismisses and passes the trimmed text, which is empty if nothing was typed.
 */
package com.briretia.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.briretia.weichat.R;

/**
 * A dialog that asks for a text: a title, a hint, and send / cancel.
 */
public class VerifyDialog extends Dialog {
    private String mTitle;
    private String mHint;
    private VerifyClickListener mListener;

    public VerifyDialog(Context context) {
        super(context);
    }

    public void setVerifyClickListener(String title, String hint, VerifyClickListener listener) {
        mTitle = title;
        mHint = hint;
        mListener = listener;
    }

    /**
     * Uses the group_verify string as the title; getContext is already valid because the dialog
     * was built with a context.
     */
    public void setVerifyClickListener(String hint, VerifyClickListener listener) {
        setVerifyClickListener(getContext().getString(R.string.group_verify), hint, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verify);
        ((TextView) findViewById(R.id.title_tv)).setText(mTitle);
        EditText edit = findViewById(R.id.verify_et);
        edit.setHint(mHint);
        findViewById(R.id.cancel_tv).setOnClickListener(v -> {
            dismiss();
            mListener.cancel();
        });
        findViewById(R.id.confirm_tv).setOnClickListener(v -> {
            dismiss();
            mListener.send(edit.getText().toString().trim());
        });
    }

    public interface VerifyClickListener {
        void cancel();

        void send(String str);
    }
}
