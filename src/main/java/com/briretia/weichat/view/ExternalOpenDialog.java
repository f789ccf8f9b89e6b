package com.briretia.weichat.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briretia.weichat.R;
import com.briretia.weichat.util.ToastUtil;

/**
 * Offers to open the page in the system's browser.
 */
public class ExternalOpenDialog {
    private final AlertDialog dialog;

    public ExternalOpenDialog(Context context, String url) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.open_outside)
                .setMessage(url)
                .setPositiveButton(R.string.open_in_browser, (d, w) -> {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast(context, R.string.no_browser);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
