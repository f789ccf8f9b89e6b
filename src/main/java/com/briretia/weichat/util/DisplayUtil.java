package com.briretia.weichat.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DisplayUtil {
    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
