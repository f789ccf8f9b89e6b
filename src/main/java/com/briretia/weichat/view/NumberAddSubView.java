package com.briretia.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quantity between a minimum and a maximum, with a minus and a plus button.
 */
public class NumberAddSubView extends LinearLayout {
    public interface OnButtonClickListener {
        void onButtonAddClickListener(View view, int value);

        void onButtonSubClickListener(View view, int value);

        void onButtonCannotSubClickListener(View view, int minValue);

        void onButtonCannotAddClickListener(View view, int maxValue);
    }

    private final TextView subView;
    private final TextView valueView;
    private final TextView addView;
    private int value = 1;
    private int minValue = 1;
    private int maxValue = Integer.MAX_VALUE;
    private OnButtonClickListener listener;

    public NumberAddSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        subView = button(context, "-");
        valueView = button(context, "1");
        addView = button(context, "+");
        subView.setOnClickListener(v -> {
            if (value - 1 < minValue) {
                if (listener != null) listener.onButtonCannotSubClickListener(v, minValue);
            } else if (listener != null) {
                listener.onButtonSubClickListener(v, value - 1);
            } else {
                setValue(value - 1);
            }
        });
        addView.setOnClickListener(v -> {
            if (value + 1 > maxValue) {
                if (listener != null) listener.onButtonCannotAddClickListener(v, maxValue);
            } else if (listener != null) {
                listener.onButtonAddClickListener(v, value + 1);
            } else {
                setValue(value + 1);
            }
        });
    }

    private TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth((int) (32 * context.getResources().getDisplayMetrics().density));
        addView(view);
        return view;
    }

    public void setValue(int value) {
        this.value = value;
        valueView.setText(String.valueOf(value));
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
