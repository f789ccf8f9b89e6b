package com.briretia.weichat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briretia.weichat.R;

/**
 * The picture-quality choice under the player: 1 超清, 2 高清, 3 标清; the current one is marked.
 */
public class DefinitionPopupWindow extends PopupWindow {
    public interface OnPuClickListener {
        void remindgClick(int mode);
    }

    private final TextView[] choices = new TextView[3];
    private OnPuClickListener listener;

    public DefinitionPopupWindow(Context context, int mode) {
        super(LayoutInflater.from(context).inflate(R.layout.definition_popupwindow, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        choices[0] = view.findViewById(R.id.tv_definition_super);
        choices[1] = view.findViewById(R.id.tv_definition_high);
        choices[2] = view.findViewById(R.id.tv_definition_standard);
        for (int i = 0; i < 3; i++) {
            final int choice = i + 1;
            choices[i].setOnClickListener(v -> {
                if (listener != null) {
                    listener.remindgClick(choice);
                }
            });
        }
        setIndext(mode);
    }

    public void setOnPuClickListener(OnPuClickListener listener) {
        this.listener = listener;
    }

    /** Marks the chosen quality (1..3). */
    public void setIndext(int mode) {
        for (int i = 0; i < 3; i++) {
            choices[i].setSelected(i + 1 == mode);
        }
    }
}
