/*
 * Passes a new empty list as RemindDialog's third argument for each instance, so no two dialogs
 * share one.
 */
package com.briretia.weichat.view;

import android.content.Context;

import com.briretia.weichat.bean.station.AllLableBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The label picker of RemindDialog with nothing ticked at the start.
 */
public class RemindDialog3 extends RemindDialog {
    public RemindDialog3(Context context, List<AllLableBean> all) {
        super(context, all, new ArrayList<>());
    }
}
