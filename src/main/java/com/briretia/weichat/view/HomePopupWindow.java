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
 * The home page's "+" menu: add friends, scan, scan into a live room. Its taps go to the listener
 * the page hands over.
 */
public class HomePopupWindow extends PopupWindow {

    public HomePopupWindow(Activity context, View.OnClickListener listener, CoreManager coreManager) {
        super(context);
        View content = LayoutInflater.from(context).inflate(R.layout.popu_home, null);
        content.findViewById(R.id.add_friends).setOnClickListener(listener);
        content.findViewById(R.id.scanning).setOnClickListener(listener);
        content.findViewById(R.id.live_scanning).setOnClickListener(listener);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
