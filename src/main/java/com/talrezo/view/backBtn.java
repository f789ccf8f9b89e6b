/*
 * Custom view with no drawing of its own that finishes the Activity hosting it as soon as it
 * receives any touch event.
 */
package com.talrezo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class backBtn extends View{
    private Activity context;
    public backBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public backBtn(Context context) {
        super(context);
    }

    public backBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cast requires the view's context to be an Activity. Because this runs for every
        // event, the first down event already finishes it.
        context = (Activity)getContext();
        context.finish();
        return super.onTouchEvent(event);
    }
}
