package com.briretia.weichat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briretia.weichat.R;

/**
 * The live view's picture-definition choice: 1 超清, 2 高清, 3 标清; the chosen one is marked and
 * a tap tells the listener its mode.
 */
public class DefinitionPopupWindow extends PopupWindow {
    public interface OnPuClickListener {
        void remindgClick(int mode);
    }

    private static final int[] IDS = {R.id.definition_super, R.id.definition_high, R.id.definition_standard};
    private OnPuClickListener listener;

    public DefinitionPopupWindow(Context context, int selectedMode) {
        super(LayoutInflater.from(context).inflate(R.layout.definition_popupwindow, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < IDS.length; i++) {
            int mode = i + 1;
            getContentView().findViewById(IDS[i]).setOnClickListener(v -> {
                if (listener != null) {
                    listener.remindgClick(mode);
                }
            });
        }
        setIndext(selectedMode);
    }

    public void setOnPuClickListener(OnPuClickListener listener) {
        this.listener = listener;
    }

    /** Marks the mode shown as chosen. */
    public void setIndext(int mode) {
        for (int i = 0; i < IDS.length; i++) {
            ((TextView) getContentView().findViewById(IDS[i])).setSelected(i + 1 == mode);
        }
    }
}
