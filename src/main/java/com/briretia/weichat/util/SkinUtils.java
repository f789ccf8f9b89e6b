package com.briretia.weichat.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.briretia.weichat.R;

/**
 * The app's skin: its accent colour.
 */
public class SkinUtils {
    public static Skin getSkin(Context context) {
        return new Skin(ContextCompat.getColor(context, R.color.main_color));
    }

    public static class Skin {
        private final int accentColor;

        Skin(int accentColor) {
            this.accentColor = accentColor;
        }

        public int getAccentColor() {
            return accentColor;
        }
    }
}
