package com.talrezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pan/tilt pad: a round pad whose quarters (up, down, left, right) and centre tell the callback
 * where it is pressed; lifting the finger tells actionUp.
 */
public class CircleViewByImage extends View {
    public interface ActionCallback {
        void centerMove();

        void centerClick();

        void forwardMove();

        void backMove();

        void leftMove();

        void rightMove();

        void actionUp();
    }

    private ActionCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleViewByImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callback == null) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        boolean centre = Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 6f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (centre) {
                    callback.centerMove();
                } else if (Math.abs(dy) >= Math.abs(dx)) {
                    if (dy < 0) {
                        callback.forwardMove();
                    } else {
                        callback.backMove();
                    }
                } else if (dx < 0) {
                    callback.leftMove();
                } else {
                    callback.rightMove();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (centre) {
                    callback.centerClick();
                }
                callback.actionUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                callback.actionUp();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(0xFFE0E0E0);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r / 3f, paint);
    }
}
