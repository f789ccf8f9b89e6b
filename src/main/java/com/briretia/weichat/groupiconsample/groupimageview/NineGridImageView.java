/*
 * An ImageView subclass that adds no behaviour of its own.
 */
package com.briretia.weichat.groupiconsample.groupimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A group's avatar (its members' pictures in one square).
 */
public class NineGridImageView extends ImageView {
    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
