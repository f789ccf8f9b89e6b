package com.briretia.weichat.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels: getScreenWidth its width, getDpi its full height (the landscape
 * player's height).
 */
public class DensitySize {
    public static int getDpi(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
