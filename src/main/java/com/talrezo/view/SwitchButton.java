package com.talrezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap flips it and tells the listener; setState sets it without telling.
 */
public class SwitchButton extends View {
    public interface OnChangeListener {
        void onChange(SwitchButton sb, boolean state);
    }

    private boolean state;
    private OnChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            state = !state;
            invalidate();
            if (listener != null) {
                listener.onChange(this, state);
            }
        });
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setState(boolean state) {
        this.state = state;
        invalidate();
    }

    public boolean getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(state ? 0xFF2E7D32 : 0xFFBDBDBD);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(state ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
