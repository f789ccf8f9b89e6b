/*
 * Feeds StreetBean entries to AreaListAdapter, which draws each row from the entry's short name
 * and marks the chosen one.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.content.Context;

import java.util.List;

/**
 * The street rows of the area picker.
 */
public class StreetAdapter extends AreaListAdapter<StreetBean> {
    public StreetAdapter(Context context, List<StreetBean> list) {
        super(context, list);
    }

    @Override
    String nameOf(StreetBean item) {
        return item.getShortName();
    }
}
