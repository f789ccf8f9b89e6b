/*
 * The setSomething overloads store the texts and the listener, and onCreate reads them once when
 * the dialog is first shown, so they must be set before show. The five-argument form also replaces
 * the button labels; a null label keeps the layout's own text.
 */
package com.briretia.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.briretia.weichat.R;

/**
 * A dialog with a title, a text and cancel / confirm.
 */
public class SelectionFrame extends Dialog {
    private String mTitle;
    private String mText;
    private OnSelectionFrameClickListener mListener;
    private String mCancel;
    private String mConfirm;

    public SelectionFrame(Context context) {
        super(context);
    }

    public void setSomething(String title, String text, OnSelectionFrameClickListener listener) {
        mTitle = title;
        mText = text;
        mListener = listener;
    }

    /**
     * Calls the three-argument form first, so all five fields are set together.
     */
    public void setSomething(String title, String text, String cancel, String confirm, OnSelectionFrameClickListener listener) {
        setSomething(title, text, listener);
        mCancel = cancel;
        mConfirm = confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selection_frame);
        ((TextView) findViewById(R.id.title_tv)).setText(mTitle);
        ((TextView) findViewById(R.id.content_tv)).setText(mText);
        if (mCancel != null) {
            ((TextView) findViewById(R.id.cancel_tv)).setText(mCancel);
        }
        if (mConfirm != null) {
            ((TextView) findViewById(R.id.confirm_tv)).setText(mConfirm);
        }
        // Each button dismisses first and then calls back. Only these two buttons reach the
        // listener, so closing the dialog any other way calls neither method.
        findViewById(R.id.cancel_tv).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.cancelClick();
            }
        });
        findViewById(R.id.confirm_tv).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.confirmClick();
            }
        });
    }

    public interface OnSelectionFrameClickListener {
        void cancelClick();

        void confirmClick();
    }
}
