package com.talrezo.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briretia.weichat.R;

/**
 * A question with a yes and a no button; each button's listener closes the dialog itself
 * (getDialog().dismiss()).
 */
public class MyAlertDialog {
    private final Dialog dialog;
    private final TextView yes, no;

    public MyAlertDialog(Context context, String msg, String yesText, String noText) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_alert, null);
        ((TextView) view.findViewById(R.id.tv_alert_msg)).setText(msg);
        yes = view.findViewById(R.id.tv_alert_yes);
        no = view.findViewById(R.id.tv_alert_no);
        yes.setText(yesText);
        no.setText(noText);
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
    }

    public void setYesClickListener(View.OnClickListener listener) {
        yes.setOnClickListener(listener);
    }

    public void setNoClickListener(View.OnClickListener listener) {
        no.setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
