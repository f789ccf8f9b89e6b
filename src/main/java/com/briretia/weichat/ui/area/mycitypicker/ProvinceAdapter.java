/*
 * Feeds ProvinceBean entries to AreaListAdapter, which draws each row from the entry's short name
 * and marks the chosen one.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.content.Context;

import java.util.List;

/**
 * The province rows of the area picker.
 */
public class ProvinceAdapter extends AreaListAdapter<ProvinceBean> {
    public ProvinceAdapter(Context context, List<ProvinceBean> list) {
        super(context, list);
    }

    @Override
    String nameOf(ProvinceBean item) {
        return item.getShortName();
    }
}
