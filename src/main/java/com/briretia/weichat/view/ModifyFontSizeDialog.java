package com.briretia.weichat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.briretia.weichat.R;

/**
 * Sets the page's text size (75% to 175% in steps of 25%) where the page allows it.
 */
public class ModifyFontSizeDialog {
    private static final int[] ZOOMS = {75, 100, 125, 150, 175};
    private final AlertDialog dialog;

    public ModifyFontSizeDialog(Context context, WebView webView, boolean canChange) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.font_size);
        if (canChange) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(ZOOMS.length - 1);
            int zoom = webView.getSettings().getTextZoom();
            for (int i = 0; i < ZOOMS.length; i++) {
                if (ZOOMS[i] == zoom) {
                    bar.setProgress(i);
                }
            }
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    webView.getSettings().setTextZoom(ZOOMS[progress]);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            builder.setView(bar);
        } else {
            builder.setMessage(R.string.font_size_not_supported);
        }
        dialog = builder.setPositiveButton(R.string.sure, null).create();
    }

    public void show() {
        dialog.show();
    }
}
