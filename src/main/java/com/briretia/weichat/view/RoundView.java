/*
 * A plain ImageView with only the constructor that layout inflation calls with XML attributes.
 */
package com.briretia.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of a link card.
 */
public class RoundView extends ImageView {
    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
