package com.briretia.weichat.util;

import android.content.Context;

/**
 * Converts dp to pixels on the context's display.
 */
public class ViewPiexlUtil {
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
