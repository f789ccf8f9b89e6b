package com.briretia.weichat.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import com.briretia.weichat.R;

/**
 * The app's skin: the colours that tint the tabs.
 */
public class SkinUtils {
    private final Context context;

    private SkinUtils(Context context) {
        this.context = context;
    }

    public static SkinUtils getSkin(Context context) {
        return new SkinUtils(context);
    }

    /** Checked tabs in the skin colour, others grey. */
    public ColorStateList getTabColorState() {
        int checked = ContextCompat.getColor(context, R.color.app_skin_normal);
        int normal = ContextCompat.getColor(context, R.color.text);
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checked, normal});
    }
}
