package com.briretia.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.briretia.weichat.util.DensitySize;

/**
 * A spacer as tall as the status bar, over a screen that draws under it.
 */
public class MergerStatus extends View {
    public MergerStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), DensitySize.getStatusHeight(getContext()));
    }
}
