/*
 * Builds an AlertDialog list once, titled with the page address, whose rows come from the
 * web_more_actions array; a row's position picks the listener method. The dialog is kept, so show
 * can be called again.
 */
package com.briretia.weichat.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.briretia.weichat.R;

/**
 * The web screen's "more" sheet: the page address on top and the browser actions below.
 */
public class WebMoreDialog {
    public interface BrowserActionClickListener {
        void floatingWindow();

        void sendToFriend();

        void shareToLifeCircle();

        void sendToWXFriend();

        void shareToWXLifeCircle();

        void collection();

        void searchContent();

        void copyLink();

        void openOutSide();

        void modifyFontSize();

        void refresh();

        void complaint();
    }

    private final AlertDialog dialog;

    public WebMoreDialog(Activity activity, String url, BrowserActionClickListener listener) {
        // Choosing a row or the cancel button closes the list, since an AlertDialog dismisses on
        // item and button clicks and cancel has no listener of its own.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(url)
                .setItems(activity.getResources().getStringArray(R.array.web_more_actions), (d, which) -> {
                    // Positions map by order only, so the array's entries must stay in the same
                    // order as these cases; position 11 and anything after it reach complaint.
                    switch (which) {
                        case 0: listener.floatingWindow(); break;
                        case 1: listener.sendToFriend(); break;
                        case 2: listener.shareToLifeCircle(); break;
                        case 3: listener.sendToWXFriend(); break;
                        case 4: listener.shareToWXLifeCircle(); break;
                        case 5: listener.collection(); break;
                        case 6: listener.searchContent(); break;
                        case 7: listener.copyLink(); break;
                        case 8: listener.openOutSide(); break;
                        case 9: listener.modifyFontSize(); break;
                        case 10: listener.refresh(); break;
                        default: listener.complaint(); break;
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
