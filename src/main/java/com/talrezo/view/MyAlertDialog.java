/*
 * Wraps a styled Dialog whose two buttons are wired in the constructor; the listeners are looked
 * up when a button is clicked, so they can be set after construction, even after show.
 */
package com.talrezo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briretia.weichat.R;

/**
 * A question with a yes and a no button; either closes it after its listener runs.
 */
public class MyAlertDialog {
    private final Dialog dialog;
    private View.OnClickListener yes;
    private View.OnClickListener no;

    public MyAlertDialog(Context context, String msg, String yesText, String noText) {
        dialog = new Dialog(context, R.style.mydialog);
        dialog.setContentView(R.layout.inew1_alert_dialog);
        ((TextView) dialog.findViewById(R.id.tv_msg)).setText(msg);
        Button yesButton = dialog.findViewById(R.id.btn_yes);
        Button noButton = dialog.findViewById(R.id.btn_no);
        yesButton.setText(yesText);
        noButton.setText(noText);
        // A missing listener is skipped, and the dialog is dismissed after the listener either
        // way, so a listener does not need to close it.
        yesButton.setOnClickListener(v -> {
            if (yes != null) {
                yes.onClick(v);
            }
            dialog.dismiss();
        });
        noButton.setOnClickListener(v -> {
            if (no != null) {
                no.onClick(v);
            }
            dialog.dismiss();
        });
    }

    public void setYesClickListener(View.OnClickListener listener) {
        yes = listener;
    }

    public void setNoClickListener(View.OnClickListener listener) {
        no = listener;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Gives callers the underlying Dialog for settings not wrapped here, such as cancel behaviour.
     */
    public Dialog getDialog() {
        return dialog;
    }
}
