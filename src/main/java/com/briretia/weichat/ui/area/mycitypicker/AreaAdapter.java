/*
 * Feeds DistrictBean entries to AreaListAdapter, which inflates each row, sets its text from
 * nameOf and colors the marked one.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.content.Context;

import java.util.List;

/**
 * The area rows of the area picker.
 */
public class AreaAdapter extends AreaListAdapter<DistrictBean> {
    public AreaAdapter(Context context, List<DistrictBean> list) {
        super(context, list);
    }

    @Override
    String nameOf(DistrictBean item) {
        // The short name is the only text the row gets.
        return item.getShortName();
    }
}
