/*
 * Inflates the menu layout into a focusable popup sized to its content. Only the ll_item_local
 * item is wired to the caller's listener.
 */
package com.briretia.weichat.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.CoreManager;

/**
 * The station agent's menu; its items go to the listener given.
 */
public class StationSetPopWindow extends PopupWindow {
    public StationSetPopWindow(Activity context, View.OnClickListener listener, CoreManager coreManager) {
        super(View.inflate(context, R.layout.popu_station_set, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.ll_item_local).setOnClickListener(listener);
        // A transparent background together with outside-touchable lets a touch outside the popup
        // close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
