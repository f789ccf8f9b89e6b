/*
 * Feeds CityBean entries to AreaListAdapter, which draws each row from the entry's short name and
 * marks the chosen one.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.content.Context;

import java.util.List;

/**
 * The city rows of the area picker.
 */
public class CityAdapter extends AreaListAdapter<CityBean> {
    public CityAdapter(Context context, List<CityBean> list) {
        super(context, list);
    }

    @Override
    String nameOf(CityBean item) {
        return item.getShortName();
    }
}
