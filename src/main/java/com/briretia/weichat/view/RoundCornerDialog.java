/*
 * Sets the caller's view as content in the constructor, so the dialog can be shown at once with
 * the dialog_custom style.
 */
package com.briretia.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.briretia.weichat.R;

/**
 * A dialog with rounded corners around the given view.
 */
public class RoundCornerDialog extends Dialog {
    public RoundCornerDialog(Context context, View view) {
        super(context, R.style.dialog_custom);
        setContentView(view);
    }
}
