/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview, not served): the options picker, shown
 * as a single-choice dialog. Moving the choice tells the change listener; the submit button tells
 * the select listener.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

public class OptionsPickerView {
    private final OptionsPickerBuilder builder;
    private List<?> options;
    private int current;
    private AlertDialog dialog;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
        this.current = builder.selected;
    }

    public void setPicker(List<?> options) {
        this.options = options;
        if (current >= options.size()) {
            current = 0;
        }
    }

    public void show() {
        CharSequence[] items = new CharSequence[options.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(options.get(i));
        }
        // The library passes all three wheel positions and the clicked submit view; here options2
        // and options3 are always 0 and the view is null.
        dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.titleText)
                .setSingleChoiceItems(items, current, (d, which) -> {
                    current = which;
                    if (builder.changeListener != null) {
                        builder.changeListener.onOptionsSelectChanged(which, 0, 0);
                    }
                })
                .setPositiveButton(builder.submitText, (d, which) -> builder.selectListener.onOptionsSelect(current, 0, 0, null))
                .setNegativeButton(builder.cancelText, null)
                .setCancelable(builder.cancelable)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
