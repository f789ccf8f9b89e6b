/*
 * Feeds CommunityBean entries to AreaListAdapter, which draws each row from the entry's short name
 * and marks the chosen one.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.content.Context;

import java.util.List;

/**
 * The community rows of the area picker.
 */
public class CommunityAdapter extends AreaListAdapter<CommunityBean> {
    public CommunityAdapter(Context context, List<CommunityBean> list) {
        super(context, list);
    }

    @Override
    String nameOf(CommunityBean item) {
        return item.getShortName();
    }
}
