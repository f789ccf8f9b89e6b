package com.talrezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The round pan/tilt pad: a touch in its middle, top, bottom, left or right part calls that move
 * of the callback once when it lands there; lifting the finger calls actionUp.
 */
public class CircleViewByImage extends ImageView {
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
    private int part = -1;

    public CircleViewByImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callback == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int now = part(event.getX(), event.getY());
                if (now != part) {
                    part = now;
                    move(now);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                part = -1;
                callback.actionUp();
                return true;
            default:
                return true;
        }
    }

    /** 0 middle (inner third of the radius), 1 top, 2 bottom, 3 left, 4 right. */
    private int part(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        if (dx * dx + dy * dy < r * r / 9) {
            return 0;
        }
        if (Math.abs(dy) >= Math.abs(dx)) {
            return dy < 0 ? 1 : 2;
        }
        return dx < 0 ? 3 : 4;
    }

    private void move(int part) {
        switch (part) {
            case 0:
                callback.centerMove();
                break;
            case 1:
                callback.forwardMove();
                break;
            case 2:
                callback.backMove();
                break;
            case 3:
                callback.leftMove();
                break;
            default:
                callback.rightMove();
        }
    }
}
