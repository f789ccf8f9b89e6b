/*
 * Wraps a context in a Skin that looks up colour resources each time it is asked, so the values
 * follow the current resources.
 */
package com.briretia.weichat.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import com.briretia.weichat.R;

/**
 * The app's skin: its accent colour and the colours that tint the tabs.
 */
public class SkinUtils {
    public static Skin getSkin(Context context) {
        return new Skin(context);
    }

    public static class Skin {
        private final Context context;

        Skin(Context context) {
            this.context = context;
        }

        public int getAccentColor() {
            return ContextCompat.getColor(context, R.color.main_color);
        }

        /** Checked tabs in the skin colour, others grey. */
        public ColorStateList getTabColorState() {
            int checked = ContextCompat.getColor(context, R.color.app_skin_normal);
            int normal = ContextCompat.getColor(context, R.color.text);
            // A state list is matched in order: a checked view takes the first colour, and the
            // empty state set catches everything else, so it must come last.
            return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checked, normal});
        }
    }
}
