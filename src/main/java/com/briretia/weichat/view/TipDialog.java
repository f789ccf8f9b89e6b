/*
 * The tip and the listener given to setmConfirmOnClickListener are read once in onCreate, so they
 * must be set before the first show. Confirm dismisses the dialog before calling back.
 */
package com.briretia.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.briretia.weichat.R;

/**
 * A dialog with a tip and a confirm button.
 */
public class TipDialog extends Dialog {
    /**
     * A null tip leaves the content view empty.
     */
    private String mTip;
    private ConfirmOnClickListener mListener;

    public TipDialog(Context context) {
        super(context);
    }

    public void setmConfirmOnClickListener(String tip, ConfirmOnClickListener listener) {
        mTip = tip;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        ((TextView) findViewById(R.id.content_tv)).setText(mTip);
        findViewById(R.id.confirm_tv).setOnClickListener(v -> {
            dismiss();
            // Without a listener the button only closes the dialog.
            if (mListener != null) {
                mListener.confirm();
            }
        });
    }

    public interface ConfirmOnClickListener {
        void confirm();
    }
}
