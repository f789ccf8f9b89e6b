package com.briretia.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message, shown while a page loads or an upload runs.
 */
public class MProgressDialog extends Dialog {
    public MProgressDialog(Context context) {
        super(context);
    }

    public static MProgressDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable) {
        MProgressDialog dialog = new MProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            box.addView(text);
        }
        dialog.setContentView(box);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
