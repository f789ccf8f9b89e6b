package com.briretia.weichat.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * A popup menu of text items under an anchor view.
 */
public class PopupWindowList {
    private final ListPopupWindow mPopup;
    private final Context mContext;

    public PopupWindowList(Context context) {
        mContext = context;
        mPopup = new ListPopupWindow(context);
    }

    public void setAnchorView(View anchor) {
        mPopup.setAnchorView(anchor);
    }

    public void setItemData(List<String> data) {
        mPopup.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, data));
    }

    public void setModal(boolean modal) {
        mPopup.setModal(modal);
    }

    public void show() {
        mPopup.show();
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public void hide() {
        mPopup.dismiss();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mPopup.setOnItemClickListener(listener);
    }

    /** The menu's list, once shown. */
    public android.widget.ListView getListView() {
        return mPopup.getListView();
    }
}
