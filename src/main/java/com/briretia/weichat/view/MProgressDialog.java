package com.briretia.weichat.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog.
 */
public class MProgressDialog extends ProgressDialog {
    public MProgressDialog(Context context) {
        super(context);
    }
}
