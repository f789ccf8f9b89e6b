package com.briretia.weichat.util;

import android.view.View;
import android.widget.TextView;

/**
 * Small view helpers.
 */
public class UiUtils {
    /**
     * A badge: hidden at 0 or less, "99+" above 99, else the number.
     */
    public static void updateNum(TextView numTv, int num) {
        if (numTv == null) {
            return;
        }
        if (num < 1) {
            numTv.setText("");
            numTv.setVisibility(View.INVISIBLE);
        } else if (num > 99) {
            numTv.setText("99+");
            numTv.setVisibility(View.VISIBLE);
        } else {
            numTv.setText(String.valueOf(num));
            numTv.setVisibility(View.VISIBLE);
        }
    }
}
