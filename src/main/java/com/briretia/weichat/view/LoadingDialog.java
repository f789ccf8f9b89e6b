/*
 * Wraps an AlertDialog holding the loading layout, shown as an undimmed 120dp square that the back
 * key can cancel but an outside touch cannot.
 */
package com.briretia.weichat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.briretia.weichat.R;

public class LoadingDialog {
    Context context;
    AlertDialog alertDialog;

    public LoadingDialog(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        alertDialog = new AlertDialog.Builder(context).setView(view).create();
    }

    /**
     * Adds 0.5 before truncating so positive values round to the nearest pixel: 120dp at density
     * 1.5 gives 180.5, so 180; at density 2.75 it gives 330.5, so 330.
     */
    public int dip2Px(int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        int px = (int) (dip * density + 0.5f);
        return px;
    }

    public void show() {
        // The window attributes are set after show, and their width and height replace the
        // dialog's default size.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = dip2Px(120);
        layoutParams.height = dip2Px(120);
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.getWindow().setDimAmount(0);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public void dismiss() {
        // Does nothing when the dialog is not showing, so repeated calls have no effect.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
