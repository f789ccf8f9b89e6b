/*
 * Builds the AlertDialog once in the constructor, listing the image addresses as items. A tap
 * passes the chosen address to the listener, and the negative button passes an empty string
 * instead.
 */
package com.briretia.weichat.ui.tool;

import android.app.AlertDialog;
import android.content.Context;

import com.briretia.weichat.R;

import java.util.List;

/**
 * Lets the user choose which of the page's images goes with a shared link.
 */
public class SelectImageDialog {
    public interface OptionListener {
        void option(String url);
    }

    private final AlertDialog dialog;

    public SelectImageDialog(Context context, List<String> images, OptionListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.select_share_image)
                .setItems(images.toArray(new String[0]), (d, which) -> listener.option(images.get(which)))
                .setNegativeButton(R.string.no_image, (d, which) -> listener.option(""))
                .create();
    }

    /**
     * Reuses the dialog built in the constructor, so the list does not change after construction.
     */
    public void show() {
        dialog.show();
    }
}
