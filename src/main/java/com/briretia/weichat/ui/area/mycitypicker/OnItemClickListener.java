/*
 * Callback for AreaHistoryAdapter taps. It receives the tapped view, its adapter position and the
 * whole history list, so the handler reads the entry itself.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.view.View;

import com.briretia.weichat.bean.area.SelectAreaHistoryBean;

import java.util.ArrayList;

/**
 * A tap on an entry of the area history grid.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position, ArrayList<SelectAreaHistoryBean> list);
}
