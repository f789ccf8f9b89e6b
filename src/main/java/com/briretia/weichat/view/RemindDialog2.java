/*
 * Collects a title, name, number and phone through setters and writes them into the layout once,
 * when the dialog is first created. Both buttons share one click handler, which reports which
 * button closed the dialog. The handler dismisses before calling back, so the dialog is already
 * closing when the listener runs.
 */
package com.briretia.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briretia.weichat.R;

/**
 * Shows a member's name, identity card number and phone for the station agent to authorise.
 */
public class RemindDialog2 extends Dialog implements View.OnClickListener {
    /**
     * Read only in onCreate, so values set after the dialog is first shown do not reach the
     * screen.
     */
    private String title, name, number, phone;
    private OnRemindDialogClickListener listener;

    public RemindDialog2(Context context) {
        super(context, R.style.dialog_custom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remind2);
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        ((TextView) findViewById(R.id.name_tv)).setText(name);
        ((TextView) findViewById(R.id.number_tv)).setText(number);
        ((TextView) findViewById(R.id.phone_tv)).setText(phone);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.confirm_tv).setOnClickListener(this);
    }

    /**
     * An overload taking String, so a String argument lands here and is stored for title_tv rather
     * than becoming the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setNameValue(String name) {
        this.name = name;
    }

    public void setNuberValue(String number) {
        this.number = number;
    }

    public void setPhoneValue(String phone) {
        this.phone = phone;
    }

    public void setOnRemindDialogClickListener(OnRemindDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.remindDialogClick(v.getId() == R.id.confirm_tv);
        }
    }

    public interface OnRemindDialogClickListener {
        void remindDialogClick(boolean isOK);
    }
}
