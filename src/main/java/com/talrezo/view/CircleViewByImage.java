/*
 * Draws a disc with a smaller centre disc and turns each touch event into one callback by
 * comparing the touch's offset from the view's centre. The down event and every move event report
 * a direction again, so a held finger gives a stream of calls; an up or cancel always ends with
 * actionUp.
 */
package com.talrezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pan/tilt pad: a round pad whose press tells the callback the direction of the touch from its
 * centre (forward = up, back = down, left, right; a press in the middle third is the centre) while
 * the finger moves, and actionUp when it lifts; a tap in the centre is centerClick.
 */
public class CircleViewByImage extends View {
    public interface ActionCallback {
        void centerMove();

        void forwardMove();

        void backMove();

        void leftMove();

        void rightMove();

        void actionUp();

        void centerClick();
    }

    private ActionCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean moved;

    public CircleViewByImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outer radius fits the shorter side, and the centre disc's radius is a third of it,
        // matching the centre test in onTouchEvent.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(0xFFE0E0E0);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        paint.setColor(0xFF2E7D32);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callback == null) {
            // With no callback, touches are still consumed, so nothing under the pad receives
            // them.
            return true;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // min / 6 is a third of the outer radius (min / 2); e.g. on a 300 by 300 pad, a touch
        // within 50 px of (150, 150) counts as the centre.
        boolean centre = Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 6f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what makes the view receive the later move and up
                // events.
                moved = false;
                direction(centre, dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Any move event, however small, stops the lift from counting as a centre click.
                moved = true;
                direction(centre, dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is a down and an up in the centre with no move between them; centerClick
                // is called before actionUp.
                if (centre && !moved) {
                    callback.centerClick();
                }
                callback.actionUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only ends the move and is never a click.
                callback.actionUp();
                return true;
            default:
                return true;
        }
    }

    private void direction(boolean centre, float dx, float dy) {
        if (centre) {
            callback.centerMove();
        } else if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) {
                callback.rightMove();
            } else {
                callback.leftMove();
            }
        } else if (dy < 0) {
            callback.forwardMove();
        } else {
            callback.backMove();
        }
    }
}
