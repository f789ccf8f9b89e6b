package com.briretia.weichat.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.CoreManager;

/**
 * The messages tab's "+" menu: add friends, scan, search public numbers, create a group, people
 * nearby, receive payment. Its rows' taps go to the given listener.
 */
public class MessagePopupWindow extends PopupWindow {
    public MessagePopupWindow(Activity context, View.OnClickListener listener, CoreManager coreManager) {
        super(LayoutInflater.from(context).inflate(R.layout.popu_message, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        for (int id : new int[]{R.id.add_friends, R.id.scanning, R.id.search_public_number, R.id.create_group,
                R.id.near_person, R.id.receipt_payment}) {
            content.findViewById(id).setOnClickListener(listener);
        }
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
