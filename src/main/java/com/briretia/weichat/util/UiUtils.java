package com.briretia.weichat.util;

import android.view.View;
import android.widget.TextView;

/**
 * Unread badges.
 */
public class UiUtils {
    /** Shows the count on the badge ("99+" past 99); a count of 0 or less hides it. */
    public static void updateNum(TextView numTv, int unReadNum) {
        if (numTv == null) {
            return;
        }
        if (unReadNum < 1) {
            numTv.setText("");
            numTv.setVisibility(View.INVISIBLE);
        } else {
            numTv.setText(unReadNum > 99 ? "99+" : String.valueOf(unReadNum));
            numTv.setVisibility(View.VISIBLE);
        }
    }
}
