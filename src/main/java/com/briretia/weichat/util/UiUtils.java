/*
 * Sets a count badge's visibility and text.
 */
package com.briretia.weichat.util;

import android.view.View;
import android.widget.TextView;

/**
 * Small view helpers.
 */
public class UiUtils {
    /** A badge: hidden at 0, the count otherwise ("99+" above 99). */
    public static void updateNum(TextView badge, int num) {
        if (badge == null) {
            return;
        }
        if (num <= 0) {
            // INVISIBLE keeps the badge's space in the layout, so nearby views do not shift when
            // the count drops to zero.
            badge.setVisibility(View.INVISIBLE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(num > 99 ? "99+" : String.valueOf(num));
        }
    }
}
